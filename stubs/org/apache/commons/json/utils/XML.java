// Stand-in for the host's XML/JSON conversion utility: hands each call on to wink-json4j's XML.
package org.apache.commons.json.utils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class XML {
	public static String toJson(InputStream xml) throws SAXException, IOException {
		return org.apache.wink.json4j.utils.XML.toJson(xml);
	}

	public static String toXml(InputStream json) throws IOException {
		return org.apache.wink.json4j.utils.XML.toXml(json);
	}
}
