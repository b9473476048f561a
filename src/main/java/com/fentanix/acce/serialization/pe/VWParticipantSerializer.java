/*
 * Converts a VWParticipant to a flat JSON object of six properties and applies client JSON back to
 * a participant. fromJson uses the call context's parent and property name to find the participant
 * list the element sits in (queue, roster, application space or role security, or a data field's
 * value), and "_elementIndex" to pick the element. A pending CreateAction builds a new participant
 * from its "theName" parameter. A DeleteAction rebuilds the parent's list without the indexed
 * element, writes it back and returns null. Otherwise the existing element is looked up in the
 * parent, and its ParticipantName is updated from the deserialized properties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWDataField;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWRosterDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for creating JSON representation of a VWParticipant object
 */
public class VWParticipantSerializer implements Serializer {
	
	/**
	 * Shared instance; the class has no fields, so one object can serve every call.
	 */
	public static final VWParticipantSerializer instance = new VWParticipantSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWParticipant def = (VWParticipant) object;
		JSONObject jobj = new JSONObject();
        PEPropertyWrapper prop = new PEPropertyWrapper("DisplayName", PEPropertyWrapper.TYPE_STRING, def.getDisplayName(), jobj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("ParticipantName", PEPropertyWrapper.TYPE_STRING, def.getParticipantName(), jobj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("DistinguishedName", PEPropertyWrapper.TYPE_STRING, def.getDistinguishedName(), jobj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("UserId", PEPropertyWrapper.TYPE_LONG, Long.valueOf(def.getUserId()), jobj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("DomainName", PEPropertyWrapper.TYPE_STRING, def.getDomainName(), jobj);
        context.serialize(prop);
		prop = new PEPropertyWrapper("IsGroup", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(def.isGroup()), jobj);
        context.serialize(prop);
        return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
        
        JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
        // parent and property name locate the participant list the element belongs to
        PEPropertyCallContext theCallContext = (PEPropertyCallContext)context.getCallContext();
        Object parent = theCallContext.getParent();
        String propName = theCallContext.getPropertyName();
        
        // The element's position in the parent list when the client loaded it; it is cast to Long,
        // so the JSON must carry it as an integer number.
        int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
		// Holds the participant name, which the delete path compares with the entry found at
		// originalIndex.
		String theId = (String) obj.get("_id");
		
		VWParticipant vdef = null;

        // Actions run in array order: a CreateAction sets vdef and the loop goes on, while a
        // DeleteAction returns at once, so any later actions are not looked at.
        if(pendingActions != null && pendingActions.size() > 0)
        {
        	Iterator<JSONObject> it = pendingActions.iterator();
        	while(it.hasNext()) {
        		JSONObject pendingAction = it.next();
        		String type = (String) pendingAction.get("type");
        		if("CreateAction".equals(type)) {
        			JSONObject args = (JSONObject) pendingAction.get("params");
        			String theParticipantName = (String) args.get("theName");
        			// Only the name is set here; the new participant is not added to any parent
        			// list in this method, and the properties below are applied to it.
        			vdef = new VWParticipant();
        			vdef.setParticipantName(theParticipantName);
        		}
        		else if("DeleteAction".equals(type)) {
        			VWQueueDefinition qdef = null;
        			VWRosterDefinition rdef = null;
        			VWApplicationSpaceDefinition appdef = null;
        			VWRoleDefinition roledef = null;
        			
        			VWParticipant[] participantList = null;
        			// The list is chosen by parent type and property name: queue ReadSecurity or
        			// WriteSecurity, roster ReadSecurity or CreateSecurity, the application
        			// space's write security, or the role's participants.
        			if (parent instanceof VWQueueDefinition)
        			{
        				qdef = (VWQueueDefinition) parent;
        				if (propName.equals("ReadSecurity"))
            			{
            				participantList = qdef.getReadSecurityPx();
            			} else if (propName.equals("WriteSecurity"))
            			{
            				participantList = qdef.getWriteSecurityPx();
            			}
        			} else if (parent instanceof VWRosterDefinition)
        			{
        				rdef = (VWRosterDefinition) parent;
        				if (propName.equals("ReadSecurity"))
            			{
            				participantList = rdef.getReadSecurityPx();
            			} else if (propName.equals("CreateSecurity"))
            			{
            				participantList = rdef.getCreateSecurityPx();
            			}
        			} else if (parent instanceof VWApplicationSpaceDefinition) {
        				appdef = (VWApplicationSpaceDefinition) parent;
        				participantList = appdef.getWriteSecurityPx();
        			} else if (parent instanceof VWRoleDefinition) {
        				roledef = (VWRoleDefinition) parent;
        				participantList = roledef.fetchRoleParticipants();
        			}
        			// Copies every entry except the one at originalIndex, for example [a, b, c]
        			// with index 1 gives [a, c]; an index outside the list copies all entries, so
        			// nothing is removed.
        			ArrayList<VWParticipant> newList = new ArrayList<VWParticipant>();
        			for(int i=0; i<participantList.length; i++) {
        				if(i == originalIndex) {
        					// A name mismatch only logs a warning; the entry at the index is still
        					// dropped.
        					if(!theId.equals(participantList[i].getParticipantName())) {
        						ACCELogger.logWarning(this, "fromJson", "VWParticipan index not match, possible stale data on " + theId, null);
        					}
        				} else {
        					newList.add(participantList[i]);
        				}
        			}

        			// The shortened list is written back through the same parent and property
        			// pairing that was used to read it.
        			participantList = newList.toArray(new VWParticipant[newList.size()]);
        			if (parent instanceof VWQueueDefinition)
        			{
        				if (propName.equals("ReadSecurity"))
            			{
            				qdef.setReadSecurityPx(participantList);
            			} else if (propName.equals("WriteSecurity"))
            			{
            				qdef.setWriteSecurityPx(participantList);
            			}
        			} else if (parent instanceof VWRosterDefinition)
        			{
        				if (propName.equals("ReadSecurity"))
            			{
            				rdef.setReadSecurityPx(participantList);
            			} else if (propName.equals("CreateSecurity"))
            			{
            				rdef.setCreateSecurityPx(participantList);
            			}
        			} else if (parent instanceof VWApplicationSpaceDefinition) {
        				appdef.setWriteSecurityPx(participantList);
        			} else if (parent instanceof VWRoleDefinition) {
        				roledef = (VWRoleDefinition) parent;
        				roledef.setRoleParticipants(participantList);
        			}
        			
        			// Null tells the caller the element was deleted; no properties are applied.
        			return null;
        		}
        	}
        }
		if (vdef == null)
		{// no create pending action, find the object from parent, then update properties.
			// A data field parent holds a single participant as its value, so no index is used
			// there.
			if (parent instanceof VWDataField)
			{
				VWDataField df = (VWDataField) parent;
				vdef = (VWParticipant)df.getValue();
			} else
			{
				VWParticipant[] defs = null;
				if (parent instanceof VWQueueDefinition)
				{
					VWQueueDefinition qdef = (VWQueueDefinition) parent;
					if (propName.equals("ReadSecurity"))
        			{
        				defs = qdef.getReadSecurityPx();
        			} else if (propName.equals("WriteSecurity"))
        			{
        				defs = qdef.getWriteSecurityPx();
        			}
					// originalIndex must lie within the list as it stands now on the server.
					vdef = defs[originalIndex];
				} else if (parent instanceof VWRosterDefinition)
				{
					VWRosterDefinition rdef = (VWRosterDefinition) parent;
					if (propName.equals("ReadSecurity"))
        			{
        				defs = rdef.getReadSecurityPx();
        			} else if (propName.equals("CreateSecurity"))
        			{
        				defs = rdef.getCreateSecurityPx();
        			}
					vdef = defs[originalIndex];
				} else if (parent instanceof VWApplicationSpaceDefinition) {
					VWApplicationSpaceDefinition appdef = (VWApplicationSpaceDefinition) parent;
					vdef = appdef.getWriteSecurityPx()[originalIndex];
				} else if (parent instanceof VWRoleDefinition) {
					VWRoleDefinition roledef = (VWRoleDefinition) parent;
					vdef = roledef.fetchRoleParticipants()[originalIndex];
				}
			}
		}
		// deserializeProperties reads the wrapped properties from obj against vdef;
		// populateProperties then applies the ones it knows.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef);
		return vdef;
	}
	
	/**
	 * Of the six properties toJson writes, only ParticipantName is written back; DisplayName,
	 * UserId, DomainName and the others are ignored on input.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWParticipant participant) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while(it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if("ParticipantName".equals(name)) {
				participant.setParticipantName((String)prop.getValue());
			}
		}
	}
	
}
