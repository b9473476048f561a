/*
 * Converts the exposed field definitions of a table definition to JSON and applies edited JSON
 * back to them. toJson wraps each attribute in a PEPropertyWrapper that targets one JSONObject and
 * hands it to the context, which writes it under the given key. toJsonFormat builds the same
 * layout from plain values with its own PEJSONSerializationContext and nests it beside a classId.
 * fromJson reads the parent VWTableDefinition and the list mode from the PEPropertyCallContext,
 * runs any pending create or delete actions, and otherwise locates the existing field by element
 * index and name. It then decodes the properties and copies the editable ones onto the field.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWException;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWTableDefinition;

import java.util.Iterator;
import java.util.List;

public class VWExposedFieldDefinitionSerializer implements Serializer {

	/**
	 * Shared instance; the class keeps no per-call state, so one object serves every call.
	 */
	public static final VWExposedFieldDefinitionSerializer instance = new VWExposedFieldDefinitionSerializer();
	@Override
	public Object toJson(SerializationContext context, Object object) {
		// The cast throws ClassCastException for any other type. The keys written below are the
		// ones populateProperties matches when reading back.
		VWExposedFieldDefinition fdef = (VWExposedFieldDefinition)object; 
		JSONObject jFdef = new JSONObject();
		
		PEPropertyWrapper prop = null; 
		prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, fdef.getName(), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("AuthoredName", PEPropertyWrapper.TYPE_STRING, fdef.getAuthoredName(), jFdef);
		context.serialize(prop);
		
		// Ints and booleans are boxed because the wrapper takes an Object value.
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(fdef.getFieldType()), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("Length", PEPropertyWrapper.TYPE_INT, Integer.valueOf(fdef.getLength()), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("SourceName", PEPropertyWrapper.TYPE_STRING,	fdef.getSourceName(), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("SourceType", PEPropertyWrapper.TYPE_INT, Integer.valueOf(fdef.getFieldSourceType()), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsSystemField", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(fdef.isSystemField()), jFdef);
		context.serialize(prop);
		
		// This key starts in lowercase, unlike its neighbours, and populateProperties matches the
		// same spelling, so both must change together.
		prop = new PEPropertyWrapper("isCaseEventUpdateEnabled", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(fdef.isCaseEventUpdateEnabled()), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsMandatorySystemField", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(fdef.isMandatorySystemField()), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("ValueProvider", PEPropertyWrapper.TYPE_STRING, fdef.getValueProvider(), jFdef);
		context.serialize(prop);
		
		return jFdef;
	}

	/**
	 * Builds toJson's layout from plain arguments instead of a live definition: AuthoredName
	 * repeats name, IsMandatorySystemField is always false, and SourceName and SourceType are not
	 * written. It needs no caller context because it creates its own.
	 */
	public static JSONObject toJsonFormat(String name, int type, int length, boolean bSystemField, boolean bEventUpdate, String valueProvider) {
		PEJSONSerializationContext context = new PEJSONSerializationContext();
		
		JSONObject jFdef = new JSONObject();
		PEPropertyWrapper prop;
		prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, name, jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("AuthoredName", PEPropertyWrapper.TYPE_STRING, name, jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(type), jFdef);
		context.serialize(prop);		
		
		prop = new PEPropertyWrapper("Length", PEPropertyWrapper.TYPE_INT, Integer.valueOf(length), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsSystemField", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(bSystemField), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("isCaseEventUpdateEnabled", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(bEventUpdate), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsMandatorySystemField", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(false), jFdef);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("ValueProvider", PEPropertyWrapper.TYPE_STRING, valueProvider,jFdef);
		context.serialize(prop);
		
		
		// The outer object pairs classId with the property map, whereas toJson returns only the
		// property map.
		JSONObject ret = new JSONObject();
		ret.put("classId", "filenet.vw.api.VWExposedFieldDefinition");
		ret.put("properties", jFdef);
		return ret;
	}
	
	/**
	 * The call context must be a PEPropertyCallContext whose parent is the owning
	 * VWTableDefinition; creation, deletion and lookup all act on that table.
	 */
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject)object;
		
		VWTableDefinition tableDef = (VWTableDefinition)
				((PEPropertyCallContext)context.getCallContext()).getParent();
			
		// List mode 4 suppresses the creation-index warning below.
		Integer listMode =
				((PEPropertyCallContext)context.getCallContext()).getListMode();
		
    	JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
    	
    	// The parser gives JSON integers as Long, so the cast narrows it with intValue; a missing
    	// _elementIndex throws NullPointerException here.
    	int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
    	String id = (String)obj.get("_id");
    	
    	// Fields are read once before any action runs, so the create check compares against the
    	// list as it stood beforehand.
    	VWExposedFieldDefinition[] fields = tableDef.getFields();
    	VWExposedFieldDefinition vdef = null;
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String)pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					
			    	// A new field is expected at the end of the list, so its element index should
			    	// equal the current count. For example, with 5 fields the index should be 5. A
			    	// mismatch only logs a warning, and creation goes on.
			    	if (fields != null && originalIndex != fields.length
			    			&& listMode.intValue() != 4) {
			    			ACCELogger.logWarning(this, "fromJson",
			    				"VWLogdefinition creation index not match, possible stale data",
			    				null);
			    	}

					JSONObject args = (JSONObject)pendingAction.get("params");
					
					// fieldName, fieldType, fieldLength, configType and source are all required. A
					// missing number fails on intValue, and a missing source fails on equals.
					String fieldName = (String) args.get("fieldName");
					int fieldType = ((Long) args.get("fieldType")).intValue();
					int fieldLength = ((Long) args.get("fieldLength")).intValue();
					int config = ((Long) args.get("configType")).intValue();
					String source = (String) args.get("source");
					vdef = tableDef.createFieldDefinition(fieldName, fieldType, fieldLength);
					// Only a dataFields source sets a value provider and possibly the event-update
					// flag; other sources set nothing further here.
					if (source.equals("dataFields")) {
						String provider = (String) args.get("provider");
						vdef.setValueProvider(provider);
						// the event update flag is only taken when the config type is not 3
						if (config != 3) {
							// Unboxing throws if eventUpdate is absent when configType is not 3.
							boolean eventUpdate = (Boolean) args.get("eventUpdate");
							vdef.setCaseEventUpdateEnabled(eventUpdate);							
						}
					}
				}
				else if ("DeleteAction".equals(type)) {
					// The _id value serves as the field name, the same name the lookup below
					// compares against.
					try { 
					tableDef.deleteFieldDefinition(id);
					}
					catch (VWException ex) {
						String exKey = ex.getKey();
						
						// Only these three exception keys, which mark a field still in use, are
						// deferred, by queuing a VWTableDefinitionDeferredDelete on the context;
						// that context must be a PEJSONSerializationContext. Any other key is
						// rethrown.
						if(exKey.equals("vw.api.VWTableDefFieldInUse") ||
							exKey.equals("vw.api.VWQueueDefinitionCantDeleteFiledUsedByWBColumn") || 
							exKey.equals("vw.api.VWQueueDefinitionCantDeleteFiledUsedByWBFilte")){
							VWTableDefinitionDeferredDelete dfAction =
									new VWTableDefinitionDeferredDelete(tableDef, id);
							// defer the delete to the end
							((PEJSONSerializationContext)context).getPendingDeletes().add(dfAction);
						}
						else {
							throw ex;
						}
					}
					
					// A delete ends processing: later actions and property decoding are skipped,
					// and null is returned.
					return null;
				}
			}
		}
    	// Without a create, the element index must fall inside the current list and the field
    	// there must carry the _id name. For example, index 2 with 2 fields fails 2 > 1 and
    	// throws, and a name mismatch also throws, since either is treated as stale data.
    	if (vdef == null) {
    		//no create action, look up the existing item by its index
    		if (originalIndex < 0 || originalIndex > fields.length -1) {
    			throw new RuntimeException("possible stale data. cannot find logDefinition for index=" + originalIndex);
    		}
    		vdef = tableDef.getFields()[originalIndex];
    		if (!vdef.getName().equals(id)) {
        		throw new RuntimeException("possible stale data. processing object with name=" + id + "but found object with name="
    				+ vdef.getName() + "at index=" + originalIndex);
        	}
    	}
		// Properties are decoded against vdef for new and existing fields alike, then applied.
		List<PEPropertyWrapper> li = 
    			PEPropertySerializer.deserializeProperties(context, (JSONObject)object,
    				vdef);	    	
    	populateProperties(li, vdef);
		return vdef;
	}
	
	/**
	 * Only Length, isCaseEventUpdateEnabled and ValueProvider are written back, and other keys
	 * such as Name or Type are ignored. A null Length is skipped, while a null
	 * isCaseEventUpdateEnabled fails on unboxing.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWExposedFieldDefinition vdef ) {
    	Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Length".equals(name)) {
				Integer theLength = (Integer)prop.getValue();
				if (theLength !=null) {
					vdef.setLength(theLength);
				}
			}
			else if ("isCaseEventUpdateEnabled".equals(name)) {
				boolean bValue = (Boolean) prop.getValue();
				vdef.setCaseEventUpdateEnabled(bValue);
			}
			else if ("ValueProvider".equals(name)) {
				String sValueProvide = (String)prop.getValue();
				vdef.setValueProvider(sValueProvide);
			}			
		}
    }

}
