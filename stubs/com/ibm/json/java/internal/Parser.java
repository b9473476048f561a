// Stand-in for JSON4J's parser, which com.ibm.json.java's JSONObject.parse calls but the API jar
// leaves out: wink-json4j's parser reads the text and its objects become com.ibm.json.java ones
// (integers as Long, nested objects ordered when the parse is).
package com.ibm.json.java.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

public class Parser {
	private final Reader reader;

	public Parser(Reader reader) {
		this.reader = reader;
	}

	public JSONObject parse() throws IOException {
		return parse(false);
	}

	public JSONObject parse(boolean ordered) throws IOException {
		try {
			return (JSONObject) convert(new org.apache.wink.json4j.internal.Parser(reader).parse(ordered), ordered);
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Object convert(Object value, boolean ordered) {
		if (value instanceof Map) {
			org.apache.wink.json4j.JSONObject in = (org.apache.wink.json4j.JSONObject) value;
			JSONObject out = ordered ? new OrderedJSONObject() : new JSONObject();
			for (Iterator keys = in instanceof org.apache.wink.json4j.OrderedJSONObject ? ((org.apache.wink.json4j.OrderedJSONObject) in).getOrder() : in.keySet().iterator(); keys.hasNext();) {
				Object key = keys.next();
				out.put(key, convert(in.get(key), ordered));
			}
			return out;
		}
		if (value instanceof List) {
			JSONArray out = new JSONArray();
			for (Object item : (List) value)
				out.add(convert(item, ordered));
			return out;
		}
		return value instanceof Integer ? Long.valueOf((Integer) value) : value;
	}
}
