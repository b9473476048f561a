package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWFieldDefinition;

/**
 * Serializes field definitions to JSON only; fromJson always returns null.
 */
public class VWFieldDefinitionSerializer implements Serializer {
	
	public static final VWFieldDefinitionSerializer instance = new VWFieldDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		
		VWFieldDefinition fieldDef = (VWFieldDefinition)object; 
		JSONObject jobj = new JSONObject();
		
		PEPropertyWrapper prop = null;
		
		prop = new PEPropertyWrapper("Name", 9,
				fieldDef.getName(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("Description", 9,
				fieldDef.getDescription(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("Type", 3,
				Integer.valueOf(fieldDef.getFieldType()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsArray", 1,
				Boolean.valueOf(fieldDef.isArray()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("CanAssign", 1,
				Boolean.valueOf(fieldDef.getCanAssign()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("MergeType", 3,
				Integer.valueOf(fieldDef.getMergeType()), jobj);
		context.serialize(prop);
		
		
		prop = new PEPropertyWrapper("XMLSchemaName", 9,
				fieldDef.getXMLSchemaName(), jobj);
		context.serialize(prop);
		
		
		prop = new PEPropertyWrapper("XMLSchemaElement", 9,
				fieldDef.getXMLSchemaElement(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("RequiredClass", 10,
				fieldDef.getRequiredClass(), jobj);
		context.serialize(prop);
		
		// The field value is written under "Value" with type code 10.
		prop = new PEPropertyWrapper("Value", 10,
				(Object) fieldDef.getValue(), (Object) jobj);
		context.serialize(prop);
	
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
