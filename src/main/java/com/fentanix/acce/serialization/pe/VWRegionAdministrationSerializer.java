/*
 * Turns a region administration object into JSON with four properties: the table spaces in use as
 * a string array, the relational object definitions as an object array, and the backup-enabled and
 * locked flags. Each is wrapped and passed to the serialization context, which writes it into the
 * returned object; fromJson prints a line and returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWRegionAdministration;

public class VWRegionAdministrationSerializer implements Serializer {
	public static final VWRegionAdministrationSerializer instance = new VWRegionAdministrationSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWRegionAdministration def = (VWRegionAdministration)object;
		JSONObject jobj = new JSONObject();

		PEPropertyWrapper prop = new PEPropertyWrapper("TableSpaceInUse", PEPropertyWrapper.TYPE_ARRAYOF_STRING,
				def.getTableSpacesInUse(), jobj);
		context.serialize(prop);
		// The definitions go in under the array-of-object tag, so converting each element is left
		// to the context.
		prop = new PEPropertyWrapper("RDBObjectDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT,
				def.getRDBObjectDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsRegionBackupEnabled", PEPropertyWrapper.TYPE_BOOLEAN, def
				.isRegionBackupEnabled(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsRegionLocked", PEPropertyWrapper.TYPE_BOOLEAN, def
				.isRegionLocked(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		System.out.println("FromJson called");
		return null;
	}
	
}
