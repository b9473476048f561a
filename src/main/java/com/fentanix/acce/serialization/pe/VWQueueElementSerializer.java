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
	 * Shared stateless instance; this serializer is output-only.
	 */
	public static final VWQueueElementSerializer instance = new VWQueueElementSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWQueueElement queueElement = (VWQueueElement) object;
		JSONObject jQueueElementObj = new JSONObject();
		
        PEPropertyWrapper prop = new PEPropertyWrapper("Name", 9, queueElement.getQueueName(), jQueueElementObj);
        context.serialize(prop);
		
		String[] fieldNameList = queueElement.getFieldNames();
		// Field names and data fields are omitted from the JSON when null or empty, so readers
		// must treat them as optional.
		if (fieldNameList != null && fieldNameList.length > 0)
		{    		
			prop = new PEPropertyWrapper("FieldNames", 19, fieldNameList, jQueueElementObj);
	        context.serialize(prop);
		}
        
		VWDataField[] fieldList = queueElement.getDataFields();
		if (fieldList != null && fieldList.length > 0)
		{
			prop = new PEPropertyWrapper("Fields", 20, fieldList, jQueueElementObj);
	        context.serialize(prop);
		}
     
		prop = new PEPropertyWrapper("StepName", 9, queueElement.getStepName(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("Subject", 9, queueElement.getSubject(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("Tag", 9, queueElement.getTag(), jQueueElementObj);
        context.serialize(prop);
		VWParticipant participant = queueElement.getLockedUserPx();
		// A lock owner appears only when the element is locked; otherwise the property is absent.
		if (participant != null)
		{
			prop = new PEPropertyWrapper("LockedUserPx", 10, queueElement.getLockedUserPx(), jQueueElementObj);
	        context.serialize(prop);
		}
		
		prop = new PEPropertyWrapper("StepDeadlineStatus", 3, Integer.valueOf(queueElement.getStepDeadlineStatus()), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WorkflowName", 9, queueElement.getWorkflowName(), jQueueElementObj);
        context.serialize(prop);
		// WorkflowNumber and WOBNumber are emitted as strings, type 9, not as numbers.
		prop = new PEPropertyWrapper("WorkflowNumber", 9, queueElement.getWorkFlowNumber(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WOBName", 9, queueElement.getWorkObjectName(), jQueueElementObj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("WOBNumber", 9, queueElement.getWorkObjectNumber(), jQueueElementObj);
        context.serialize(prop);

		return jQueueElementObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		// Queue elements cannot be updated from JSON; null is always returned.
		return null;
	}
}
