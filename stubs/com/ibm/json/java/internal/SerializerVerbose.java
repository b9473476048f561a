// Stand-in for JSON4J's indenting serializer (serialize(true)), which the API jar leaves out:
// wink-json4j's indenting serializer does the writing.
package com.ibm.json.java.internal;

import java.io.Writer;

public class SerializerVerbose extends Serializer {
	public SerializerVerbose(Writer writer) {
		super(new org.apache.wink.json4j.internal.SerializerVerbose(writer));
	}
}
