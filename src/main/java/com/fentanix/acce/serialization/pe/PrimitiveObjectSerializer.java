/*
 * Passes boxed primitives and strings through to JSON unchanged and turns a Date into a date-time
 * string with Util.toDateTimeString. fromJson returns its input as is, so such a string stays a
 * string unless the caller parses it.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.Util;

import java.util.Date;

public class PrimitiveObjectSerializer  implements Serializer{
	public static final PrimitiveObjectSerializer instance = new PrimitiveObjectSerializer();
	public Object toJson(SerializationContext context, Object object) {
		if( object instanceof Byte ) {
			throw new RuntimeException( "to be implemented" );
		} else if (object instanceof Date) {
			return Util.toDateTimeString((Date)object);
		} else {
			return object;
		}
	}
	public Object fromJson(SerializationContext context, Object object) {
		return object;
	}

}
