/*
 * Writes a step processor definition through the step processor serializer, and reads one back
 * against the system configuration that is the call context's parent. The JSON's _pendingActions
 * decide whether a definition is created, deleted, or taken from the existing list at
 * _elementIndex. The chosen definition then gets its name, types, size and locations from the
 * deserialized properties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWStepProcessorInfoDefinition;
import filenet.vw.api.VWSystemConfiguration;

import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the step processor definitions of the system configuration. They are written as
 * step processors are; existing ones are found by index.
 */
public class VWStepProcessorInfoDefinitionSerializer implements Serializer {
	public static final VWStepProcessorInfoDefinitionSerializer instance = new VWStepProcessorInfoDefinitionSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		return VWStepProcessorInfoSerializer.instance.toJson(context, object);
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		VWSystemConfiguration conf = (VWSystemConfiguration) ((PEPropertyCallContext) context.getCallContext()).getParent();
		Integer listMode = ((PEPropertyCallContext) context.getCallContext()).getListMode();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// _elementIndex must be present as a JSON integer, which parses to Long; without it the
		// unboxing throws a NullPointerException.
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		String theId = (String) obj.get("_id");
		VWStepProcessorInfoDefinition[] defs = conf.getStepProcessorInfoDefinitions();
		VWStepProcessorInfoDefinition vdef = null;
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				// A create expects the new element at the end of the list: with three definitions
				// its index should be 3. Any other index logs a stale-data warning, except in list
				// mode 4, and the definition is created anyway.
				if ("CreateAction".equals(type)) {
					if (originalIndex != defs.length && listMode.intValue() != 4) {
						ACCELogger.logWarning(this, "fromJson", "VWStepProcessorInfoDefinition creation index not match, possible stale data", null);
					}
					vdef = conf.createStepProcessorInfoDefinition();
				} else if ("DeleteAction".equals(type)) {
					// A delete removes the definition named by _id and returns null at once, so no
					// later pending action and no property of this JSON is applied.
					conf.deleteStepProcessorInfoDefinition(theId);
					return null;
				}
			}
		}
		if (vdef == null) {
			// Without a create, the index must name an existing definition; with three
			// definitions, index 3 or -1 throws.
			if (originalIndex < 0 || originalIndex > defs.length - 1) {
				throw new RuntimeException("possible stale data. cannot find VWStepProcessorInfoDefinition for index=" + originalIndex);
			}
			vdef = defs[originalIndex];
		}
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef);
		return vdef;
	}

	/**
	 * Only the six names below are applied; Id and any other property is ignored. The values must
	 * already be Integer, String or String[] to pass the casts.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWStepProcessorInfoDefinition vdef) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Name".equals(name)) {
				vdef.setName((String) prop.getValue());
			} else if ("ProcessorType".equals(name)) {
				vdef.setProcessorType((Integer) prop.getValue());
			} else if ("AppType".equals(name)) {
				vdef.setApplicationType((Integer) prop.getValue());
			} else if ("Width".equals(name)) {
				vdef.setWidth((Integer) prop.getValue());
			} else if ("Height".equals(name)) {
				vdef.setHeight((Integer) prop.getValue());
			} else if ("Locations".equals(name)) {
				vdef.setLocations((String[]) prop.getValue());
			}
		}
	}
}
