// Stand-in for the content engine client API: writes the end of a set, the continuation of its
// next page ("" for none) or the error that stopped it.
package com.fentanix.apiimpl.wsi.serialization.core;

import com.fentanix.apiimpl.wsi.serialization.Serializer;

public class CollectionTerminatorSerialization {
	public static final Serializer INSTANCE = (end, context) -> context.writeEnd(end);
}
