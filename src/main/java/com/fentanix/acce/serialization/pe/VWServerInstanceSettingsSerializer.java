/*
 * Serializes one server instance's settings as Name, IsDefault and a Values map holding every
 * setting name. On reading, it looks the instance up by the JSON's _id inside the system
 * administration that is the call context's parent. Only the Values property is applied back; Name
 * and IsDefault are written but ignored when read.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWServerInstanceSettings;
import filenet.vw.api.VWSystemAdministration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Converts the settings of one server instance to and from JSON. The settings are written as a map
 * of name to value; reading the map back sets each value and drops the settings it leaves out.
 */
public class VWServerInstanceSettingsSerializer implements Serializer {
	public static final VWServerInstanceSettingsSerializer instance = new VWServerInstanceSettingsSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWServerInstanceSettings settings = (VWServerInstanceSettings) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, settings.getInstanceName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsDefault", PEPropertyWrapper.TYPE_BOOLEAN, settings.isDefault(), jobj);
		context.serialize(prop);
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Each name returned here becomes a key of the Values map, paired with the instance's
		// current value for that setting.
		String[] names = settings.getSettingNames(false);
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], settings.getValue(names[i]));
		}
		prop = new PEPropertyWrapper("Values", PEPropertyWrapper.TYPE_HASHMAP, values, jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		// The parent pushed on the call context must be a VWSystemAdministration; any other parent
		// fails with a ClassCastException.
		VWSystemAdministration admin = (VWSystemAdministration) ((PEPropertyCallContext) context.getCallContext()).getParent();
		String theId = (String) obj.get("_id"); // instance name
		VWServerInstanceSettings vdef = admin.getServerInstanceSettingsItem(theId);
		// An unknown instance name aborts the whole read with a RuntimeException; no new instance
		// is created.
		if (vdef == null) {
			throw new RuntimeException("cannot find object with name = " + theId);
		}
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef);
		return vdef;
	}

	@SuppressWarnings("rawtypes")
	private void populateProperties(List<PEPropertyWrapper> li, VWServerInstanceSettings vdef) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			if ("Values".equals(prop.getName())) {
				HashMap values = (HashMap) prop.getValue();
				// Settings missing from the map are cleared first, then every map entry is set.
				// For example, settings A and B with the map {A:"1"} end with B null and A "1".
				String[] names = vdef.getSettingNames(false);
				for (int i = 0; i < names.length; i++) {
					if (!values.containsKey(names[i])) {
						vdef.setValue(names[i], null);
					}
				}
				Iterator keys = values.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Every value must be a String or the cast throws, and keys that are not among
					// the setting names are still passed to setValue.
					vdef.setValue(key, (String) values.get(key));
				}
			}
		}
	}
}
