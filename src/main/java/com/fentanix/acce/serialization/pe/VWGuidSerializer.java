/*
 * Converts a VWGuid to JSON as its string form, its byte-string form and its undefined flag, and
 * turns JSON back into a VWGuid for a data field. fromJson takes a GUIDString from a create action
 * if one is present; otherwise it uses the current value of the parent VWDataField from the
 * PEPropertyCallContext. It then decodes the properties and lets a GUIDString property replace the
 * GUID, so the returned object is the result.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWGuid;

import java.util.Iterator;
import java.util.List;

public class VWGuidSerializer implements Serializer {
	
	/**
	 * Shared instance; the class holds no per-call state.
	 */
	public static final VWGuidSerializer instance = new VWGuidSerializer();
	@Override
	public Object toJson(SerializationContext context, Object object) {
		
		VWGuid aGUID = (VWGuid) object;
		JSONObject jobj = new JSONObject();
		
		PEPropertyWrapper prop = null;
		
		prop = new PEPropertyWrapper("GUIDString", PEPropertyWrapper.TYPE_STRING,
				aGUID.toString(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("GUIDByteString",
				PEPropertyWrapper.TYPE_STRING, aGUID.toByteString(), jobj);
		context.serialize(prop);
		
		
		prop = new PEPropertyWrapper("IsGUIDUndefined",
				PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(aGUID.isUndefined()), jobj);
		context.serialize(prop);
		
		return jobj;
	}
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject)object;
		
		VWDataField dataField = (VWDataField)
				((PEPropertyCallContext)context.getCallContext()).getParent();
			
		Integer listMode =
				((PEPropertyCallContext)context.getCallContext()).getListMode();
		
    	JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
		VWGuid aGUID = null;
		// Each CreateAction builds a GUID from its params, and when there are several, the last
		// one wins.
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String)pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					JSONObject args = (JSONObject)pendingAction.get("params");
					String GUIDString = (String) ((JSONObject)pendingAction
							.get("params")).get("GUIDString");
					aGUID = new VWGuid(GUIDString);
				}
			}
		}
    	// With no create action, the data field's current value is used, and the cast expects it
    	// to be a VWGuid.
    	if (aGUID == null) {
    		aGUID = (VWGuid) dataField.getValue();
    	}
		List<PEPropertyWrapper> li = 
    			PEPropertySerializer.deserializeProperties(context, (JSONObject)object,
    				aGUID);	    	
    	// The return value must be kept, because populateProperties may hand back a different
    	// VWGuid.
    	aGUID = populateProperties(li, aGUID);
		return aGUID;
	}
	
	/**
	 * VWGuid cannot be changed, so a GUIDString property gives a new one, which is returned.
	 */
	private VWGuid populateProperties(List<PEPropertyWrapper> li, VWGuid aGUID ) {
    	Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			// With several GUIDString properties, the last one decides.
			if ("GUIDString".equals(name)) {
				aGUID =  new VWGuid((String)prop.getValue());
			}
		}
		return aGUID;
    }
}
