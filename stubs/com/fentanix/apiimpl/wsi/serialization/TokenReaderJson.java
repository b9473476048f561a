// Stand-in for the content engine client API: the JSON token reader of the engine's object
// deserializers; it reads the whole document (the format is described in TokenWriterJson).
package com.fentanix.apiimpl.wsi.serialization;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.Reader;

public class TokenReaderJson {
	private final Reader reader;
	private JSONObject document;

	public TokenReaderJson(Reader reader, String operation) {
		this.reader = reader;
	}

	void next() throws IOException {
		if (document == null) document = OrderedJSONObject.parse(reader);
	}

	JSONObject document() {
		return document;
	}
}
