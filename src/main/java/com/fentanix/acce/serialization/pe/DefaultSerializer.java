/*
 * Fallback serializer for types that have no dedicated serializer. toJson logs an error and
 * returns a placeholder naming the class, a one-element JSONArray for object arrays and a
 * JSONObject otherwise. fromJson always returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * Serialize an object using default implementation
 * 
 */
class DefaultSerializer implements Serializer {
	/**
	 * The static instance of the serializer.
	 */
	public static final DefaultSerializer instance = new DefaultSerializer();

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object toJson(final SerializationContext context, final Object object) {
		String className = object.getClass().getName();
		ACCELogger.logError(object, "toJson", "serializer for " + className + " is not implemented", null);
		// For a String the marker reads SERIALIZER_FOR_java.lang.String_NOT_IMPLEMENTED; for a
		// String[] the JVM class name is [Ljava.lang.String;.
		String noImpl = "SERIALIZER_FOR_" + className + "_NOT_IMPLEMENTED";
		// Primitive arrays such as int[] are not Object[], so they take the JSONObject branch.
		if (object instanceof Object[]) {
			JSONArray ar = new JSONArray();
			ar.add(noImpl);
			return ar;
		} else {
			JSONObject ret = new JSONObject();
			ret.put("toJson_method", noImpl);
			return ret;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object fromJson(final SerializationContext context, final Object object) {
		// Any JSON input gives null, so the caller gets no object back.
		return null;
	}
}
