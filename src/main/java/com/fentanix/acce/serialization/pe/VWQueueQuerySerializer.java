/*
 * toJson ignores its input and always returns a one-entry JSON object keyed "VWQueueQuery" with a
 * fixed string value; fromJson returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

/**
 * Responsible for creating JSON representation of a VWQueueQuery object
 */
public class VWQueueQuerySerializer implements Serializer {
	
	public static final VWQueueQuerySerializer instance = new VWQueueQuerySerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
			JSONObject obj = new JSONObject();
			obj.put("VWQueueQuery", "somevalue");
			return obj;
	}
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
