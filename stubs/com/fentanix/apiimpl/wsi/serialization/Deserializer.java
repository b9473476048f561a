// Stand-in for the content engine client API: a deserializer reads one value from the document its
// DeserializerContext has read.
package com.fentanix.apiimpl.wsi.serialization;

import com.fentanix.apiimpl.wsi.serialization.property.PropertyDeserializerCall;

public interface Deserializer {
	Object deserialize(PropertyDeserializerCall call, DeserializerContext context);
}
