// Stand-in for JSON4J's serializer, which com.ibm.json.java's serialize calls but the API jar
// leaves out: the com.ibm.json.java objects become wink-json4j ones, written by wink-json4j's
// serializer in the same key order.
package com.ibm.json.java.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Serializer {
	private final org.apache.wink.json4j.internal.Serializer out;

	public Serializer(Writer writer) {
		this(new org.apache.wink.json4j.internal.Serializer(writer));
	}

	Serializer(org.apache.wink.json4j.internal.Serializer out) {
		this.out = out;
	}

	public Serializer writeObject(JSONObject object) throws IOException {
		out.writeObject((org.apache.wink.json4j.JSONObject) convert(object));
		return this;
	}

	public Serializer writeArray(JSONArray array) throws IOException {
		out.writeArray((org.apache.wink.json4j.JSONArray) convert(array));
		return this;
	}

	public void flush() throws IOException {
		out.flush();
	}

	private static Object convert(Object value) {
		if (value instanceof Map) {
			Map in = (Map) value;
			org.apache.wink.json4j.JSONObject out = new org.apache.wink.json4j.OrderedJSONObject();
			for (Iterator keys = in instanceof OrderedJSONObject ? ((OrderedJSONObject) in).getOrder() : in.keySet().iterator(); keys.hasNext();) {
				Object key = keys.next();
				out.put(key, convert(in.get(key)));
			}
			return out;
		}
		if (value instanceof List) {
			org.apache.wink.json4j.JSONArray out = new org.apache.wink.json4j.JSONArray();
			for (Object item : (List) value)
				out.add(convert(item));
			return out;
		}
		return value;
	}
}
