/*
 * Converts the log definitions of a system configuration to JSON and applies edited JSON back.
 * toJson writes name, description, the definition's exposed fields, the static optional system
 * fields and its indexes in a fixed order, leaving the nested arrays to the context. fromJson
 * reads the parent VWSystemConfiguration from the PEPropertyCallContext and runs any pending
 * create or delete action. Otherwise it finds the log definition by its _id name, then decodes the
 * properties and sets the description.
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
import filenet.vw.api.VWLogDefinition;
import filenet.vw.api.VWSystemConfiguration;

import java.util.Iterator;
import java.util.List;

public class VWLogDefinitionSerializer implements Serializer {
	/**
	 * Shared instance; the class holds no per-call state.
	 */
	public static final VWLogDefinitionSerializer instance = new VWLogDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		
    	VWLogDefinition def = (VWLogDefinition)object; 
    	
    	// OrderedJSONObject keeps the properties in insertion order
    	OrderedJSONObject jobj = new OrderedJSONObject();
    	
    	
    	PEPropertyWrapper prop = null;
    	
    	prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING,
    			def.getName(), jobj);
    	context.serialize(prop);
    	
    	prop = new PEPropertyWrapper("Description",
    			PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
    	context.serialize(prop);
    	
    	// Field list
    	VWExposedFieldDefinition[] fieldList = def.getFields();
    	prop = new PEPropertyWrapper("ExposedFieldDefinitions",
    			PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jobj);
    	context.serialize(prop);
    	
    	// optional field list
    	VWExposedFieldDefinition[] optionalFieldList = VWLogDefinition.optionalSystemFields();
    	prop = new PEPropertyWrapper(
    			"OptionalSystemFields",
    			PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, optionalFieldList, jobj);
    	context.serialize(prop);
    	
    	// Index list
    	VWIndexDefinition[] indexList = def.getIndexes();
    	prop = new PEPropertyWrapper("IndexDefinitions",
    			PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, indexList, jobj);
    	context.serialize(prop);
    	
    	return jobj;
    }
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject)object;
		
		// The call context must be a PEPropertyCallContext whose parent is the
		// VWSystemConfiguration holding the logs.
		VWSystemConfiguration conf = (VWSystemConfiguration)
			((PEPropertyCallContext)context.getCallContext()).getParent();
		
    	JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
    	
    	// Unlike the field and index serializers, this one finds an existing definition by name,
    	// and the element index only feeds the creation warning.
    	int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
    	String id = (String)obj.get("_id");
    	
    	VWLogDefinition[] defs = conf.getLogDefinitions();
    	VWLogDefinition vdef = null;
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String)pendingAction.get("type");
				if ("CreateAction".equals(type)) {					
			    	// A new log is expected at the end of the list; for example, with 4 logs the
			    	// element index should be 4. A mismatch only logs a warning.
			    	if (originalIndex != defs.length) {
			    		ACCELogger.logWarning(this, "fromJson",
			    				"VWLogdefinition creation index not match, possible stale data",
			    				null);
			    	}
					
					// logName from params is the only creation argument.
					String logName = (String) ((JSONObject)pendingAction
							.get("params")).get("logName");
					
					vdef = conf.createLogDefinition(logName);					
				}
				else if ("DeleteAction".equals(type)) {
					// Delete works by name and returns null, skipping property decoding.
					conf.deleteLogDefinition(id);
					return null;
				}
			}
		}
    	if (vdef == null) {
    		// A name not in the configuration throws instead of returning null.
    		vdef = conf.getLogDefinition(id);
    		if (vdef == null) {
    			throw new RuntimeException("cannot find object with name = " + id);
    		}
    	}
    	
    	List<PEPropertyWrapper> li = 
    			PEPropertySerializer.deserializeProperties(context, (JSONObject)object,
    				vdef);	    	
    	populateProperties(li, vdef);
		return vdef;
	}
	
    /**
     * Description is the only property set on the definition here. For ExposedFieldDefinitions in
     * list mode 4, the decoded list is turned into an array, and a null list becomes an empty
     * array.
     */
    private void populateProperties(List<PEPropertyWrapper> li, VWLogDefinition vdef ) {
    	Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Description".equals(name)) {
				vdef.setDescription((String)prop.getValue());
			}
			if ("ExposedFieldDefinitions".equals(name)) {
				if (prop.getListMode().intValue() == 4) {
					VWExposedFieldDefinition[] defs = null;
					List l = (List) prop.getValue();
					if (l != null) {
						defs = (VWExposedFieldDefinition[])
							l.toArray(new VWExposedFieldDefinition[l.size()]);
					}
					else {
			    		 defs = new VWExposedFieldDefinition[0];
					}
					
				}
			}
		}
    }
}
