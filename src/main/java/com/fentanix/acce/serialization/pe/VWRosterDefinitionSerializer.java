/*
 * Converts the system configuration's roster definitions to JSON and applies JSON edits back onto
 * them. toJson writes the name, description, exposed fields, optional system fields, indexes, and
 * read and create security into an ordered object. fromJson takes the configuration from the call
 * context and runs any pending create or delete action. Otherwise it looks the roster up by its
 * _id name, then decodes properties through PEPropertySerializer and applies a subset of them in
 * populateProperties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWRosterDefinition;
import filenet.vw.api.VWSystemConfiguration;

import java.util.Iterator;
import java.util.List;

public class VWRosterDefinitionSerializer implements Serializer {
	public static final VWRosterDefinitionSerializer instance = new VWRosterDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWRosterDefinition def = (VWRosterDefinition) object;
		// Keys keep insertion order in the output.
		OrderedJSONObject jobj = new OrderedJSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
		context.serialize(prop);
		VWExposedFieldDefinition[] fieldList = def.getFields();
		prop = new PEPropertyWrapper("ExposedFieldDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jobj);
		context.serialize(prop);
		
		// This comes from a static call, not from def, so the list is the same for every roster.
		VWExposedFieldDefinition[] optionalSystemFields = VWRosterDefinition.optionalSystemFields();
        prop = new PEPropertyWrapper("OptionalSystemFields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, optionalSystemFields, jobj);
        context.serialize(prop);
		
		VWIndexDefinition[] indexList = def.getIndexes();
		prop = new PEPropertyWrapper("IndexDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, indexList, jobj);
		context.serialize(prop);
		VWParticipant[] rSecurityList = def.getReadSecurityPx();
		prop = new PEPropertyWrapper("ReadSecurity", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, rSecurityList, jobj);
		context.serialize(prop);
		VWParticipant[] crSecurityList = def.getCreateSecurityPx();
		prop = new PEPropertyWrapper("CreateSecurity", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, crSecurityList, jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		VWSystemConfiguration conf = (VWSystemConfiguration) ((PEPropertyCallContext) context
				.getCallContext()).getParent();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// Used only for the stale-index warning; unlike roles, an existing roster is found by
		// name, not by position.
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		VWRosterDefinition[] defs = conf.getRosterDefinitions();
		String theId = (String) obj.get("_id"); //roster name
		VWRosterDefinition vdef = null;
		Integer listMode = ((PEPropertyCallContext) context.getCallContext()).getListMode();
		// Actions run in order: CreateAction makes a roster named by params.rosterName, while
		// DeleteAction deletes the roster named by _id and returns null immediately, so its
		// remaining properties are not applied.
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					// With 5 rosters a create should carry index 5; any other index only logs a
					// warning unless list mode is 4, and the create still goes ahead.
					if (defs != null && originalIndex != defs.length && listMode != 4) {
						ACCELogger.logWarning(this, "fromJson", "VWRoster creation index not match, possible stale data",
								null);
					}

					JSONObject args = (JSONObject) pendingAction.get("params");
					String rosterName = (String) args.get("rosterName");
					vdef = conf.createRosterDefinition(rosterName);
				} else if ("DeleteAction".equals(type)) {
					conf.deleteRosterDefinition(theId);
					return null;
				}
			}
		}
		if (vdef == null) {
			// A name not present in the configuration throws, and no properties are applied.
			vdef = conf.getRosterDefinition(theId);
			if (vdef == null) {
				throw new RuntimeException("cannot find object with name = " + theId);
			}
		}

		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef);
		return vdef;
	}
	
	/**
	 * Only Description is set unconditionally, and ReadSecurity and CreateSecurity only when the
	 * property's list mode is 4. Every other decoded property, Name included, is left unapplied.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWRosterDefinition vdef) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while(it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Description".equals(name)) {
				vdef.setDescription((String) prop.getValue());
				continue;
			}
			if ("ReadSecurity".equals(name) && prop.getListMode() == 4) {
				VWParticipant[] thePxList = null;
				List l = (List) prop.getValue();
				// A null list clears read security to an empty participant array; create security
				// below is handled the same way.
				if (l != null) {
					thePxList = (VWParticipant[]) l.toArray(new VWParticipant[l.size()]);
				} else {
					thePxList = new VWParticipant[0];
				}
				vdef.setReadSecurityPx(thePxList);
				continue;
			}
			if ("CreateSecurity".equals(name) && prop.getListMode() == 4) {
				VWParticipant[] thePxList = null;
				List l = (List) prop.getValue();
				if (l != null) {
					thePxList = (VWParticipant[]) l.toArray(new VWParticipant[l.size()]);
				} else {
					thePxList = new VWParticipant[0];
				}
				vdef.setCreateSecurityPx(thePxList);
				continue;
			}
			
		}
	}	
}
