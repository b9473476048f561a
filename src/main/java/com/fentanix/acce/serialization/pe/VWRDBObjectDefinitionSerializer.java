/*
 * Converts a relational object definition into a JSON object with six properties: ObjectRoot,
 * IsolatedRegionNumber, Type, LogicalTableName, LogicalIndexName and Location. Each value is
 * wrapped with its name, a type tag and the target object, then handed to the serialization
 * context, which fills the object that is returned. fromJson returns null, so nothing is read back
 * from JSON.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWRDBObjectDefinition;

public class VWRDBObjectDefinitionSerializer implements Serializer {
	/**
	 * Shared instance; the class has no fields, so one object serves every call.
	 */
	public static final VWRDBObjectDefinitionSerializer instance = new VWRDBObjectDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		// Any other type fails here with a ClassCastException, so only relational object
		// definitions may be routed to this serializer.
		VWRDBObjectDefinition rdbDef = (VWRDBObjectDefinition) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("ObjectRoot", PEPropertyWrapper.TYPE_STRING,
				rdbDef.getObjectRoot(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsolatedRegionNumber", PEPropertyWrapper.TYPE_INT, rdbDef
				.getIsolatedRegionNumber(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_STRING, rdbDef
				.getType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("LogicalTableName", PEPropertyWrapper.TYPE_STRING, rdbDef
				.getLogicalTableName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("LogicalIndexName", PEPropertyWrapper.TYPE_STRING, rdbDef
				.getLogicalIndexName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Location", PEPropertyWrapper.TYPE_STRING, rdbDef
				.getLocation(), jobj);
		context.serialize(prop);		
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
