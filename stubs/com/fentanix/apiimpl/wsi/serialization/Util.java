// Stand-in for the content engine client API: helpers of the serializers (set pages, and values
// in their JSON form).
package com.fentanix.apiimpl.wsi.serialization;

import com.fentanix.api.constants.TypeID;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.collection.AbstractEngineSet;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;

public class Util {
	public static final Util INSTANCE = new Util();

	public Object[] objects(AbstractEngineSet set) {
		return set.toArray();
	}

	public String continuation(AbstractEngineSet set) {
		return set.getContinuation();
	}

	public String nullAsEmpty(String s) {
		return s == null ? "" : s;
	}

	public static byte[] parseBase64Binary(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	/** An ISO-8601 date and time; without an offset it is local time. */
	public static Date parseDateTime(String s) {
		try {
			return Date.from(OffsetDateTime.parse(s).toInstant());
		} catch (DateTimeParseException e) {
			return Date.from(LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant());
		}
	}

	public static String toDateTimeString(Date d) {
		return d.toInstant().toString();
	}

	/** A value of the type from its JSON form. */
	public static Object fromJson(TypeID type, Object v) {
		if (v == null) return null;
		if (type == TypeID.LONG) return ((Number) v).intValue();
		if (type == TypeID.DOUBLE) return ((Number) v).doubleValue();
		if (type == TypeID.DATE) return parseDateTime((String) v);
		if (type == TypeID.GUID) return new Id((String) v);
		if (type == TypeID.BINARY) return parseBase64Binary((String) v);
		return v;
	}

	/** The JSON form of a value of the type (not an object). */
	public static Object toJson(TypeID type, Object v) {
		if (v == null) return null;
		if (type == TypeID.DATE) return toDateTimeString((Date) v);
		if (type == TypeID.BINARY) return Base64.getEncoder().encodeToString((byte[]) v);
		return type == TypeID.GUID ? v.toString() : v;
	}
}
