/*
 * Converts JSON text to XML text and back with the Apache Commons JSON XML helper. The input is
 * fed to it as UTF-8 bytes, and its checked IO and parse errors are rethrown as unchecked
 * RuntimeExceptions.
 */
package com.fentanix.acce.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.json.utils.XML;
import org.xml.sax.SAXException;

public class ContentConversionUtil {

    public static String toXmlString(String jsonInput) {
        // A null input fails here with NullPointerException before any conversion.
        InputStream is = new ByteArrayInputStream(jsonInput.getBytes(StandardCharsets.UTF_8));
        String xmlOutput = null;
        try {
            xmlOutput = XML.toXml(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return xmlOutput;
    }

    public static String toJsonString(String xmlInput) {
        InputStream is = new ByteArrayInputStream(xmlInput.getBytes(StandardCharsets.UTF_8));
        String jsonOutput = null;
        try {
            // Malformed XML reaches the caller as a RuntimeException wrapping the SAXException.
            jsonOutput = XML.toJson(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        return jsonOutput;
    }
}
