// Stand-in for the content engine client API: writes what a fetch returns, an object or a property
// of one (a single object, a set or a list).
package com.fentanix.apiimpl.wsi.serialization.operation;

import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.core.EngineObjectSerialization;

public class GetObjectsResponseSerialization {
	public static final Serializer ENGINE_OBJECT = EngineObjectSerialization.INSTANCE;
	public static final Serializer PROPERTY_OBJECT = (p, context) -> context.writeProperty((PropertyImpl) p);
	public static final Serializer PROPERTY_SET = PROPERTY_OBJECT, PROPERTY_LIST = PROPERTY_OBJECT;
}
