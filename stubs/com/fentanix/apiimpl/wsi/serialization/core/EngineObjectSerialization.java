// Stand-in for the content engine client API: writes and reads engine objects.
package com.fentanix.apiimpl.wsi.serialization.core;

import com.fentanix.apiimpl.wsi.serialization.Deserializer;
import com.fentanix.apiimpl.wsi.serialization.DeserializerContext;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.property.PropertyDeserializerCall;

public class EngineObjectSerialization implements Serializer, Deserializer {
	public static final EngineObjectSerialization INSTANCE = new EngineObjectSerialization();

	public void serialize(Object value, SerializerContext context) {
		context.writeObject(value);
	}

	public Object deserialize(PropertyDeserializerCall call, DeserializerContext context) {
		return context.readDocument();
	}
}
