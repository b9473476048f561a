/*
 * Writes a workflow log as JSON with its name and its log definition; reading back returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWLog;
import filenet.vw.api.VWLogDefinition;

public class VWLogSerializer implements Serializer {

    public static final VWLogSerializer instance = new VWLogSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWLog log = (VWLog)object;

        JSONObject jLogObj = new JSONObject();
        
        PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, log.getName(), jLogObj);
        context.serialize(prop);
        
        // The definition is obtained from the log and passed as TYPE_OBJECT, so it goes to the
        // context as one nested value rather than being flattened into this object.
        VWLogDefinition logDef = log.fetchLogDefinition();
        prop = new PEPropertyWrapper("LogDefinition", PEPropertyWrapper.TYPE_OBJECT, logDef, jLogObj);
        context.serialize(prop);
        return jLogObj;
    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }

}
