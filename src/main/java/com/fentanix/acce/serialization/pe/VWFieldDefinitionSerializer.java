/*
 * Writes a VWFieldDefinition's attributes into a JSON object, one PEPropertyWrapper per attribute
 * passed to the context's serialize method. Strings, ints and booleans carry matching type tags,
 * while RequiredClass and Value go out as TYPE_OBJECT, leaving their encoding to the context.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWFieldDefinition;

public class VWFieldDefinitionSerializer implements Serializer {
	
	/**
	 * Single shared instance; the class holds no per-call state.
	 */
	public static final VWFieldDefinitionSerializer instance = new VWFieldDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		
		// The cast throws ClassCastException for any other type.
		VWFieldDefinition fieldDef = (VWFieldDefinition)object; 
		JSONObject jobj = new JSONObject();
		
		PEPropertyWrapper prop = null;
		
		prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING,
				fieldDef.getName(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING,
				fieldDef.getDescription(), jobj);
		context.serialize(prop);
		
		// Type and MergeType are boxed to Integer and the two flags to Boolean, because the
		// wrapper takes an Object value.
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(fieldDef.getFieldType()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsArray", PEPropertyWrapper.TYPE_BOOLEAN,
				Boolean.valueOf(fieldDef.isArray()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("CanAssign", PEPropertyWrapper.TYPE_BOOLEAN,
				Boolean.valueOf(fieldDef.getCanAssign()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("MergeType", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(fieldDef.getMergeType()), jobj);
		context.serialize(prop);
		
		
		prop = new PEPropertyWrapper("XMLSchemaName", PEPropertyWrapper.TYPE_STRING,
				fieldDef.getXMLSchemaName(), jobj);
		context.serialize(prop);
		
		
		prop = new PEPropertyWrapper("XMLSchemaElement", PEPropertyWrapper.TYPE_STRING,
				fieldDef.getXMLSchemaElement(), jobj);
		context.serialize(prop);
		
		// RequiredClass is passed as a whole object, so how it appears depends on how the context
		// handles TYPE_OBJECT.
		prop = new PEPropertyWrapper("RequiredClass", PEPropertyWrapper.TYPE_OBJECT,
				fieldDef.getRequiredClass(), jobj);
		context.serialize(prop);
		
		// The field value is written under "Value" as TYPE_OBJECT.
		prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_OBJECT,
				fieldDef.getValue(), jobj);
		context.serialize(prop);
	
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
