// Stand-in for the content engine client API: the JSON token writer of the engine's object
// serializers. The document is built as one JSON object and written out at endDocument.
//
// Engine-object JSON, as written here and read back by TokenReaderJson and DeserializerContext:
//   object:    {"classId": symbolic class name, "objectId": "{id}", "objectStore": "{id}" (objects of
//              an object store), "updateSequenceNumber": n (saved objects),
//              "properties": {name: property, ...}}
//              An object without "properties" is a reference to a stored object (read when used).
//   property:  {"type": BINARY|BOOLEAN|DATE|DOUBLE|GUID|LONG|OBJECT|STRING,
//               "cardinality": SINGLE|LIST|ENUM, "value": value, "dirty": true (changed, not saved)}
//              or, for a value not fetched yet (e.g. a set of objects), "deferred": true instead of
//              "value"; fetchProperty gives it. Lists and sets (ENUM) are arrays of values.
//   value:     STRING, LONG, DOUBLE, BOOLEAN as JSON; DATE as ISO-8601 text; GUID as "{id}"; BINARY
//              as base64; OBJECT as an object (dependent objects always whole).
//   set:       {"ObjectSet": {"Object": [object or row, ...],
//               "CollectionTerminator": {"continueFrom": next page or ""} or {"error": message}}}
//   row:       {"properties": {column: property, ...}}
//   property of an object (fetchProperty): {"name": name, "type": ..., "cardinality": ...,
//              "value": ..., "continueFrom": next page of a set}
// Constants (e.g. TypeID values of a DataType property) are LONG values.
package com.fentanix.apiimpl.wsi.serialization;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.Writer;

public class TokenWriterJson {
	private final Writer writer;
	private JSONObject root;

	public TokenWriterJson(Writer writer, String operation) {
		this.writer = writer;
	}

	JSONObject root() {
		return root;
	}

	public void startDocument() {
		root = new OrderedJSONObject();
	}

	public void endDocument() throws IOException {
		root.serialize(writer);
	}

	public void flush() throws IOException {
		writer.flush();
	}

	public void close() throws IOException {
		writer.close();
	}
}
