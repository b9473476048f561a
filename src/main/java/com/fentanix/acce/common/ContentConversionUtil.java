package com.fentanix.acce.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.json.utils.XML;
import org.xml.sax.SAXException;

public class ContentConversionUtil {

    public static String toXmlString(String jsonInput) {
        InputStream is = new ByteArrayInputStream(jsonInput.getBytes());
        String xmlOutput = null;
        try {
            xmlOutput = XML.toXml(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlOutput;
    }

    public static String toJsonString(String xmlInput) {
        InputStream is = new ByteArrayInputStream(xmlInput.getBytes());
        String jsonOutput = null;
        try {
            jsonOutput = XML.toJson(is);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return jsonOutput;
    }
}
