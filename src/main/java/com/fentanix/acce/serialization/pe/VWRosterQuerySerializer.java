/*
 * Writes a JSON object with a single fixed VWRosterQuery entry and ignores the object passed in;
 * fromJson returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

public class VWRosterQuerySerializer implements Serializer {
	/**
	 * Stateless shared instance.
	 */
	public static final VWRosterQuerySerializer instance = new VWRosterQuerySerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		JSONObject obj = new JSONObject();
		// The value is the same literal for every query.
		obj.put("VWRosterQuery", "somevalue");
		return obj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
