/*
 * Converts a process work item into a JSON object and, in the other direction, looks a work item
 * up again by reference. On output, each readable value is wrapped in a PEPropertyWrapper that
 * carries the JSON key, a declared type and the shared target object. Each wrapper is passed at
 * once to the context's serialize call, so all keys accumulate in one object. On input, fromJson
 * needs a work object number and a roster name. It queries that roster through the session held by
 * the PE context, lets PEPropertySerializer turn the JSON into wrappers, and then
 * populateProperties writes back only the "Fields" entry.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWReturnStackElement;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkObject;

import java.util.Iterator;
import java.util.List;

public class VWWorkObjectSerializer implements Serializer
{
    /**
     * One shared instance serves every call; the class has no fields, so nothing carries over from
     * one conversion to the next.
     */
    public static final VWWorkObjectSerializer instance = new VWWorkObjectSerializer();

    public Object toJson(SerializationContext context, Object object)
    {
        // The cast throws ClassCastException if anything other than a VWWorkObject is passed in.
        VWWorkObject workObject = (VWWorkObject)object;

        JSONObject jWorkObjectObj = new JSONObject();

        //
        // Now serialize all the readable properties.
        //
        PEPropertyWrapper prop = null;
        // The prop variable is reused for every property; this works only because each wrapper is
        // serialized before the next one replaces it.
        prop = new PEPropertyWrapper("CurrentQueueName", PEPropertyWrapper.TYPE_STRING, workObject.getCurrentQueueName(), jWorkObjectObj);
        context.serialize(prop);

        String[] fieldNameList = workObject.getFieldNames();
        prop = new PEPropertyWrapper("FieldNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, fieldNameList, jWorkObjectObj);
        context.serialize(prop);

        // The two getDataFields calls use different argument pairs and produce two separate JSON
        // entries, "Fields" and "WorkflowGroups", from the same work item.
        VWDataField[] fieldList = workObject.getDataFields(767, 3);
        prop = new PEPropertyWrapper("Fields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jWorkObjectObj);
        context.serialize(prop);

        VWDataField[] workflowGroups = workObject.getDataFields(64, 1);
        prop = new PEPropertyWrapper("WorkflowGroups", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, workflowGroups, jWorkObjectObj);
        context.serialize(prop);

        VWReturnStackElement[] stackElementList = workObject.fetchReturnStackElements();
        prop = new PEPropertyWrapper("StackElements", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, stackElementList, jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("Comment", PEPropertyWrapper.TYPE_STRING, workObject.getComment(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("InstructionSheetName", PEPropertyWrapper.TYPE_STRING, workObject.getInstructionSheetName(), jWorkObjectObj);
        context.serialize(prop);

        // The primitive status is boxed with Integer.valueOf because the wrapper's value is an
        // Object; Overdue and IsTracker below are boxed the same way.
        int lockedStatus=workObject.fetchLockedStatus();
        prop = new PEPropertyWrapper("LockedStatus", PEPropertyWrapper.TYPE_INT, Integer.valueOf(lockedStatus), jWorkObjectObj);
        
        context.serialize(prop);
        
        // The participants are declared TYPE_OBJECT, so converting them is left to the context
        // rather than done in this method.
        VWParticipant lockedUser = workObject.getLockedUserPx();
	    prop = new PEPropertyWrapper("LockedUserPx", PEPropertyWrapper.TYPE_OBJECT, lockedUser, jWorkObjectObj);
	    context.serialize(prop);

        VWParticipant participant = workObject.getParticipantNamePx();
	    prop = new PEPropertyWrapper("ParticipantNamePx", PEPropertyWrapper.TYPE_OBJECT, participant, jWorkObjectObj);
	    context.serialize(prop);
	    
        prop = new PEPropertyWrapper("SelectedResponse", PEPropertyWrapper.TYPE_STRING, workObject.getSelectedResponse(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("Subject", PEPropertyWrapper.TYPE_STRING, workObject.getSubject(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("StepName", PEPropertyWrapper.TYPE_STRING, workObject.getStepName(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("StepDescription", PEPropertyWrapper.TYPE_STRING, workObject.getStepDescription(), jWorkObjectObj);
        context.serialize(prop);

        String[] stepResponseList = workObject.getStepResponses();
        
        prop = new PEPropertyWrapper("StepResponses", PEPropertyWrapper.TYPE_ARRAYOF_STRING, stepResponseList, jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("WorkClassName", PEPropertyWrapper.TYPE_STRING, workObject.getWorkClassName(), jWorkObjectObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("WorkflowName", PEPropertyWrapper.TYPE_STRING, workObject.getWorkflowName(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("WorkflowNumber", PEPropertyWrapper.TYPE_STRING, workObject.getWorkflowNumber(), jWorkObjectObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("WOBName", PEPropertyWrapper.TYPE_STRING, workObject.getWorkObjectName(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("WOBNumber", PEPropertyWrapper.TYPE_STRING, workObject.getWorkObjectNumber(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("RosterName", PEPropertyWrapper.TYPE_INT, workObject.getRosterName(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("LastErrorNumber", PEPropertyWrapper.TYPE_STRING, workObject.getLastErrorNumber(), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("LastErrorText", PEPropertyWrapper.TYPE_STRING, workObject.getLastErrorText(), jWorkObjectObj);
        context.serialize(prop);

    	prop = new PEPropertyWrapper("Overdue", PEPropertyWrapper.TYPE_INT, Integer.valueOf(workObject.getOverdue()), jWorkObjectObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("IsTracker", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(workObject.getIsTracker()), jWorkObjectObj);
        context.serialize(prop);

        return jWorkObjectObj;
    }

    /**
     * Fetch a specific WorkObject
     */
    private VWWorkObject fetchSpecificWorkObject(VWSession session , String rosterName , String wobNumber)
    {
    	VWWorkObject vwWorkObject = null;
    	VWRoster vwRoster = null;
    	VWRosterQuery vwRosterQuery = null;
    	int queryFlags = 0;

    	// The same one-element array is passed below as both the first and the last index value,
    	// so the query range covers a single work object number.
    	Object[] values = {wobNumber};

    	queryFlags = 96;

    	// The roster name comes straight from the JSON reference that fromJson received.
    	vwRoster = session.getRoster(rosterName);

    	vwRosterQuery = vwRoster.createQuery("F_WobNum", values, values, queryFlags, null, null, 1);

    	// Only the first result of the query is read and cast to VWWorkObject; no further results
    	// are requested.
    	vwWorkObject = (VWWorkObject)vwRosterQuery.next();

    	return vwWorkObject;
    }
    
    public Object fromJson(SerializationContext context, Object object) 
    {
        // Reading back works only from a reference: without both keys, the method falls through to
        // the exception at the end.
        JSONObject obj = (JSONObject)object;

        // A reference is provided which means we have to go fetch this object
        if( obj.get("workObjectNum") != null && obj.get("rosterName") != null)
        {
        	// Both values must be JSON strings; a number here would throw ClassCastException.
        	String wobNum = (String)obj.get("workObjectNum");
        	String rosterName = (String)obj.get("rosterName");

            // The context must be a PEJSONSerializationContext, because the roster lookup needs
            // the session that context holds.
            VWWorkObject wob = fetchSpecificWorkObject(((PEJSONSerializationContext)context).getSession(), rosterName, wobNum);
            
            // The fetched work item is passed in as the parent, so the property deserializer works
            // against the live object rather than a new one.
            List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, wob);
            populateProperties(li, wob);
            return wob;
        }
        throw new RuntimeException("Cannot deserialize VWWorkObject - either workObjectNum or rosterName is missing from json object");
    }
    
    private void populateProperties(List<PEPropertyWrapper> li, VWWorkObject wob)
    {
        Iterator<PEPropertyWrapper> it = li.iterator();
        while(it.hasNext())
        {
            PEPropertyWrapper prop = it.next();
            String name = prop.getName();
            if("Fields".equals(name))
            {
                // A null list becomes an empty array, so setDataFields always receives a non-null
                // array; for example, an absent "Fields" value sets zero fields.
                java.util.List l = (java.util.List)prop.getValue();
                VWDataField[] fields = null;
                if(l != null) {fields = (VWDataField[]) l.toArray(new VWDataField[l.size()]);}
                else {fields = new VWDataField[0];}
                wob.setDataFields(fields, true);
            }
        }
    }
}
