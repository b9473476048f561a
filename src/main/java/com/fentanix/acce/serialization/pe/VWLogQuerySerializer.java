/*
 * Writes a JSON object holding the single key VWLogQuery with a fixed string value, ignoring the
 * query passed in; fromJson always returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

public class VWLogQuerySerializer implements Serializer {

    public static final VWLogQuerySerializer instance = new VWLogQuerySerializer();
    @Override
    public Object toJson(SerializationContext context, Object object) {
        JSONObject obj = new JSONObject();
        obj.put("VWLogQuery", "somevalue");
        return obj;
    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }

}
