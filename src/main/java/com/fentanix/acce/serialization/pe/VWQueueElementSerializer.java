/*
 * Converts a VWQueueElement into a JSON object holding its queue name, field names and data
 * fields, step name, subject, tag, locking participant, deadline status, and workflow and work
 * object names and numbers. FieldNames and Fields are left out when null or empty, and
 * LockedUserPx when null; the other properties are always written. fromJson returns null, so
 * nothing is rebuilt from JSON.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueElement;

/**
 * Responsible for creating JSON representation of a VWQueueElement object
 */
public class VWQueueElementSerializer implements Serializer {
	
	/**
	 * Shared instance; the class has no fields.
	 */
	public static final VWQueueElementSerializer instance = new VWQueueElementSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWQueueElement queueElement = (VWQueueElement) object;
		JSONObject jQueueElementObj = new JSONObject();
		
        PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, queueElement.getQueueName(), jQueueElementObj);
        context.serialize(prop);
		
		String[] fieldNameList = queueElement.getFieldNames();
		// Omitted entirely rather than written as an empty array when there are no names.
		if (fieldNameList != null && fieldNameList.length > 0)
		{    		
			prop = new PEPropertyWrapper("FieldNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, fieldNameList, jQueueElementObj);
	        context.serialize(prop);
		}
        
		VWDataField[] fieldList = queueElement.getDataFields();
		if (fieldList != null && fieldList.length > 0)
		{
			// The data fields are serialized element by element through the context as nested
			// objects.
			prop = new PEPropertyWrapper("Fields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jQueueElementObj);
	        context.serialize(prop);
		}
     
		prop = new PEPropertyWrapper("StepName", PEPropertyWrapper.TYPE_STRING, queueElement.getStepName(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("Subject", PEPropertyWrapper.TYPE_STRING, queueElement.getSubject(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("Tag", PEPropertyWrapper.TYPE_STRING, queueElement.getTag(), jQueueElementObj);
        context.serialize(prop);
		VWParticipant participant = queueElement.getLockedUserPx();
		// Only written when the element has a locking participant, as a nested object through the
		// context.
		if (participant != null)
		{
			prop = new PEPropertyWrapper("LockedUserPx", PEPropertyWrapper.TYPE_OBJECT, queueElement.getLockedUserPx(), jQueueElementObj);
	        context.serialize(prop);
		}
		
		prop = new PEPropertyWrapper("StepDeadlineStatus", PEPropertyWrapper.TYPE_INT, Integer.valueOf(queueElement.getStepDeadlineStatus()), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WorkflowName", PEPropertyWrapper.TYPE_STRING, queueElement.getWorkflowName(), jQueueElementObj);
        context.serialize(prop);
		// The workflow number is written with the string type tag.
		prop = new PEPropertyWrapper("WorkflowNumber", PEPropertyWrapper.TYPE_STRING, queueElement.getWorkFlowNumber(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WOBName", PEPropertyWrapper.TYPE_STRING, queueElement.getWorkObjectName(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WOBNumber", PEPropertyWrapper.TYPE_STRING, queueElement.getWorkObjectNumber(), jQueueElementObj);
        context.serialize(prop);

		return jQueueElementObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
