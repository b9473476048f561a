/*
 * Writes a workflow parameter as JSON with eight properties and does not read JSON back: fromJson
 * returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWParameter;

public class VWParameterSerializer implements Serializer {
	
	public static final VWParameterSerializer instance = new VWParameterSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWParameter param = (VWParameter)object;
		
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, param.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("AuthoredName", PEPropertyWrapper.TYPE_STRING, param.getAuthoredName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, param.getDescription(), jobj);
		context.serialize(prop);
		// Type comes from getFieldType here, while the parameter definition serializer fills the
		// same JSON name from getDataType.
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, param.getFieldType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsSystemParameter", PEPropertyWrapper.TYPE_BOOLEAN, param.isSystemParameter(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Mode", PEPropertyWrapper.TYPE_INT, param.getMode(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsArray", PEPropertyWrapper.TYPE_BOOLEAN, param.isArray(), jobj);
		context.serialize(prop);
		// Value is handed over as TYPE_OBJECT rather than TYPE_STRING, which parameter definitions
		// use, so values that are not strings reach the context unchanged.
		prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_OBJECT, param.getValue(), jobj);
		context.serialize(prop);		
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
