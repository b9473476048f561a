/*
 * Converts a roster into JSON with its name, its count and its definition nested as an object.
 * Each value is passed to the serialization context, which fills the returned object; fromJson
 * returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterDefinition;

public class VWRosterSerializer implements Serializer {
	public static final VWRosterSerializer instance = new VWRosterSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWRoster roster = (VWRoster) object;
		JSONObject jRosterObj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, 
				roster.getName(), jRosterObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Count", PEPropertyWrapper.TYPE_INT, 
				roster.fetchCount(), jRosterObj);
		context.serialize(prop);
		// The definition goes in with the single-object tag, so the context converts it as a
		// nested object under RosterDefinition.
		VWRosterDefinition rosterDef = roster.fetchRosterDefinition();
		prop = new PEPropertyWrapper("RosterDefinition", PEPropertyWrapper.TYPE_OBJECT, rosterDef, jRosterObj);
		context.serialize(prop);
		return jRosterObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
