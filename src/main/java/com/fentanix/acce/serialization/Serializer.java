package com.fentanix.acce.serialization;

/**
 * Serializer interface is used to convert java object to JSON object.
 *
 */
public interface Serializer {
	/**
	 * convert a Java object to JSON object.
	 * @param context
	 * @param object
	 * @return JSON object
	 */
	public Object toJson( SerializationContext context, Object object );
	
	/**
	 * convert a JSON object to Java object.
	 * @param context
	 * @param object
	 * @return Java object
	 */
	public Object fromJson( SerializationContext context, Object object );
}
