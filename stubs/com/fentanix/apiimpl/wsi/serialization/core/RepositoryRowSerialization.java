// Stand-in for the content engine client API: writes a search row.
package com.fentanix.apiimpl.wsi.serialization.core;

import com.fentanix.api.property.Properties;
import com.fentanix.apiimpl.wsi.serialization.Serializer;

public class RepositoryRowSerialization {
	public static final Serializer INSTANCE = (row, context) -> context.writeRow((Properties) row);
}
