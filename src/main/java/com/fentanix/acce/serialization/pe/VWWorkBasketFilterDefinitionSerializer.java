/*
 * Converts a work-basket filter definition to and from JSON. toJson writes name, description,
 * type, prompt, search field, operator and model attributes as typed wrappers into one JSONObject.
 * fromJson takes the owning work-basket definition from the call context and the queue definition
 * from two levels up the serialization stack. It replays a pending create or delete, or else picks
 * the existing filter by element index. It then applies the deserialized properties in
 * populateProperties, where the search field is rebuilt from a field name and an operator looked
 * up on the queue.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VWWorkBasketFilterDefinitionSerializer implements Serializer {
	public static final VWWorkBasketFilterDefinitionSerializer instance = new VWWorkBasketFilterDefinitionSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWWorkBasketFilterDefinition def = (VWWorkBasketFilterDefinition) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, def.getType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Prompt", PEPropertyWrapper.TYPE_STRING, def.getPrompt(), jobj);
		context.serialize(prop);
		// Written as an object. On input, the SearchField entry is skipped, and the field is set
		// from _SearchFieldRef or from the create params instead.
		prop = new PEPropertyWrapper("SearchField", PEPropertyWrapper.TYPE_OBJECT, def.getSearchField(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Operator", PEPropertyWrapper.TYPE_INT, def.getOperator(), jobj);
		context.serialize(prop);
		VWAttributeInfo theAttributeInfo = def.getAttributeInfo();
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		VWWorkBasketDefinition workBasketDef = (VWWorkBasketDefinition) ((PEPropertyCallContext)context.getCallContext()).getParent();
		Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		String theId = (String) obj.get("_id");
		// Read before any create, so its length is the filter count before a new filter is
		// appended.
		VWWorkBasketFilterDefinition[] filterDefs = workBasketDef.getWorkBasketFilterDefinitions();
		VWWorkBasketFilterDefinition vdef = null;
		
		// the grandparent in the serialization stack is the queue definition
		Object grandParent = ((PEJSONSerializationContext) context).getParent(2);
		// Null when the grandparent is not a queue definition. A create then throws, since the
		// search field must be looked up on the queue.
		VWQueueDefinition theQDef = null;
		if (grandParent instanceof VWQueueDefinition) {
			theQDef = (VWQueueDefinition) grandParent;
		}
		
		// Actions are applied in order. A delete removes the filter named by _id and returns null
		// at once, so no later action or property pass runs.
		if (pendingActions != null && pendingActions.size() > 0) {
			for (Iterator<JSONObject> it = pendingActions.iterator(); it.hasNext();) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					// A new filter is expected at the end of the list. With 4 filters,
					// _elementIndex 4 is silent, any other index logs a warning unless the list
					// mode is 4, and creation proceeds.
					if (filterDefs != null && originalIndex != filterDefs.length && listMode.intValue() != 4) {
						// just warn
						ACCELogger.logWarning(this, "fromJson", "VWWorkBasketFilterDefinition creation index not match, possible stale data", null);
					}
					JSONObject args = (JSONObject) pendingAction.get("params");
					String theName = (String)args.get("filterName");
					String description = (String)args.get("description");
					String prompt = (String)args.get("prompt");
					// The operator must be present and arrives as a Long from the JSON params.
					int operator = ((Long)args.get("operator")).intValue();
					String searchFieldName = (String) args.get("searchFieldName");
					if (theQDef == null)
						throw new RuntimeException("VWWorkBasketDefintionSerializer: fromJson() - Cannot find queue defintion from the call stack");
					// The filter is created by name, then given its description and prompt. The
					// search field and operator are set together in one call.
					vdef = workBasketDef.createWorkBasketFilterDefinition(theName); // other properties are set later
					vdef.setDescription(description);
					vdef.setPrompt(prompt);
					VWExposedFieldDefinition searchField = theQDef.getField(searchFieldName);
					vdef.setSearchField(searchField, operator);
				}
				else if ("DeleteAction".equals(type)) {
					workBasketDef.deleteWorkBasketFilterDefinition(theId);
					return null;
				}
			}
		}
		
		
		// Without a create, the index must point at an existing filter. With 4 filters, 0 to 3 are
		// accepted, while -1 or 4 throw.
		if (vdef == null && ((originalIndex < 0)
				|| (filterDefs != null && (originalIndex > filterDefs.length - 1)))) {
			// the object is already removed, but we have no way to know the type of the action
			throw new RuntimeException("possible stale data. cannot find logDefinition for index=" + originalIndex);
		} else if (vdef == null) {
			vdef = workBasketDef.getWorkBasketFilterDefinitions()[originalIndex];
		}
		
		// now the vdef is complete, we need to recursively populate it.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef, theQDef);            
		return vdef;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void populateProperties(List<PEPropertyWrapper> li, VWWorkBasketFilterDefinition vdef, VWQueueDefinition theQDef) {
		for (Iterator<PEPropertyWrapper> it = li.iterator(); it.hasNext();) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Name".equals(name)) { 
				vdef.setName((String)prop.getValue());
			}
			else if ("Description".equals(name)) { 
				vdef.setDescription((String)prop.getValue());
			}
			else if ("Prompt".equals(name)) { 
				vdef.setPrompt((String)prop.getValue());
			}
			else if ("Operator".equals(name)) { 
				// Cast to Integer here, while raw JSON numbers in the create params and in
				// _SearchFieldRef are read as Long.
				vdef.setOperator(((Integer)prop.getValue()).intValue());
			}
			else if ("SearchField".equals(name)){
				// do nothing
			}
			else if ("ModelAttributes".equals(name) && prop.getListMode().intValue() == 4) {
				ArrayList<ModelAttributeSerializer> attrList = (ArrayList<ModelAttributeSerializer>)prop.getValue();
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				for (int i = 0; i < attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				vdef.setAttributeInfo(attrInfo);
			}
			// the search field is set from a field reference resolved against the queue definition
			else if ("_SearchFieldRef".equals(name)) {
				// The map must hold fieldName and a Long operator. The name is looked up on the
				// queue definition, and the field and operator are set in one call.
				HashMap jParam = (HashMap) prop.getValue();
				String theName = (String) jParam.get("fieldName");
				int theOperator = ((Long) jParam.get("operator")).intValue();
				VWExposedFieldDefinition theField = theQDef.getField(theName);
				vdef.setSearchField(theField, theOperator);
			}
		}
	}

}
