/*
 * Converts one roster element into JSON: roster name, field names, data fields, launch date,
 * originator, step name, subject, tag, workflow number, and work object name and number. Each
 * value is wrapped with a name and type tag and passed to the serialization context, which writes
 * it into the returned object. fromJson returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWRosterElement;

public class VWRosterElementSerializer implements Serializer {
	public static final VWRosterElementSerializer instance = new VWRosterElementSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWRosterElement rosterElement = (VWRosterElement) object;
		JSONObject jRosterElementObj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getRosterName(), jRosterElementObj);
		context.serialize(prop);
		String[] fieldNameList = rosterElement.getFieldNames();
		// FieldNames is written only when the array is non-null and non-empty, so an element
		// without fields produces no FieldNames key rather than an empty array.
		if (fieldNameList != null && fieldNameList.length > 0) {
			prop = new PEPropertyWrapper("FieldNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, 
					fieldNameList, jRosterElementObj);
			context.serialize(prop);
		}
		VWDataField[] fieldList = rosterElement.getDataFields();
		// The same rule applies to Fields: a null or empty data field array omits the key.
		if (fieldList != null && fieldList.length > 0) {
			prop = new PEPropertyWrapper("Fields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, 
					fieldList, jRosterElementObj);
			context.serialize(prop);
		}
		// The launch date uses the date type tag, so its JSON form depends on how the context
		// formats dates.
		prop = new PEPropertyWrapper("LaunchedOn", PEPropertyWrapper.TYPE_DATE, 
				rosterElement.getLaunchDate(), jRosterElementObj);
		context.serialize(prop);
		// Key names differ from the getters: the originator becomes LaunchedBy, and the work
		// object name and number become WOBName and WOBNumber.
		prop = new PEPropertyWrapper("LaunchedBy", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getOriginator(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("StepName", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getStepName(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Subject", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getSubject(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Tag", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getTag(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("WorkflowNumber", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getWorkflowNumber(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("WOBName", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getWorkObjectName(), jRosterElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("WOBNumber", PEPropertyWrapper.TYPE_STRING, 
				rosterElement.getWorkObjectNumber(), jRosterElementObj);
		context.serialize(prop);
		return jRosterElementObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
