/*
 * Converts a work-basket column definition to and from JSON. toJson wraps each column property
 * with its name and declared type and passes the wrapper to the context, with jobj as the target.
 * fromJson starts from the owning work-basket definition held by the call context. It either
 * replays a pending create or delete action, or picks the existing column by its element index. It
 * then deserializes the JSON properties and applies them in populateProperties. The queue
 * definition two levels up the serialization stack is needed to turn field names into exposed
 * fields.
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
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VWWorkBasketColumnDefinitionSerializer implements Serializer {
	/**
	 * Shared instance; the class declares no other fields, so every call works only on its
	 * arguments.
	 */
	public static final VWWorkBasketColumnDefinitionSerializer instance = new VWWorkBasketColumnDefinitionSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWWorkBasketColumnDefinition def = (VWWorkBasketColumnDefinition) object;
		JSONObject jobj = new JSONObject();
		// Each wrapper is given jobj as its target. The method adds nothing to jobj itself and
		// returns it, so every entry comes from these serialize calls.
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, def.getType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IndexName", PEPropertyWrapper.TYPE_STRING, def.getIndexName(), jobj);
		context.serialize(prop);
		// Column is written as an object. On input, populateProperties reads its value as a field
		// name and looks that name up on the queue definition.
		prop = new PEPropertyWrapper("Column", PEPropertyWrapper.TYPE_OBJECT, def.getColumn(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Sortable", PEPropertyWrapper.TYPE_BOOLEAN, def.isSortable(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Prompt", PEPropertyWrapper.TYPE_STRING, def.getPrompt(), jobj);
		context.serialize(prop);
		VWAttributeInfo theAttributeInfo = def.getAttributeInfo();
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		// The call context's parent must be the owning VWWorkBasketDefinition. The list mode from
		// the same context is used only to decide whether to log the index warning.
		VWWorkBasketDefinition workBasketDef = (VWWorkBasketDefinition) ((PEPropertyCallContext)context.getCallContext()).getParent();
		Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// _elementIndex must be present and is read as a Long, the type the JSON parser gives for
		// integers. It is the column's position in the parent's list.
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		String theId = (String) obj.get("_id");
		// Taken before any create runs, so its length is the column count before a new one is
		// appended.
		VWWorkBasketColumnDefinition[] columnDefs = workBasketDef.getWorkBasketColumnDefinitions();
		VWWorkBasketColumnDefinition vdef = null;	
		
        // parent of workbasketcolumndef serializer is vwworkbasketdef serializer
        // parent of parent of workbasketcolumndef serialier is vwqueue serializer
        // grand parent of workbasketcolumndef serialize is vwqueue def
		Object grandParent = ((PEJSONSerializationContext) context).getParent(2);   
		// Stays null when the grandparent is not a queue definition. A create action then throws,
		// because the field lookup needs the queue.
		VWQueueDefinition theQDef = null;
		if (grandParent instanceof VWQueueDefinition) {
			theQDef = (VWQueueDefinition) grandParent;
		}
		
		// Actions run in array order. A create builds a column and the loop goes on. A delete
		// removes the column named by _id and returns null at once, so later actions and the
		// property pass are skipped.
		if (pendingActions != null && pendingActions.size() > 0) {
			for (Iterator<JSONObject> it = pendingActions.iterator(); it.hasNext();) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					// A new column is expected at the end of the list. With 3 columns, a create
					// sent with _elementIndex 3 passes silently. Index 2 logs a warning unless the
					// list mode is 4, and the column is still created.
					if (columnDefs != null && originalIndex != columnDefs.length && listMode.intValue() != 4) {
						// just warn
						ACCELogger.logWarning(this, "fromJson", "VWWorkBasketDefinition creation index not match, possible stale data", null);
					}
					JSONObject args = (JSONObject) pendingAction.get("params");
					String prompt = (String)args.get("prompt");
					// Unboxed directly, so the params must contain isSortable.
					boolean isSortable = (Boolean) args.get("isSortable");
					String indexName = (String) args.get("indexName");
					String fieldName = (String) args.get("fieldName");
					if (theQDef == null)
						throw new RuntimeException("VWWorkBasketDefintionSerializer: fromJson() - Cannot find queue defintion from the call stack");
					VWExposedFieldDefinition field = theQDef.getField(fieldName);
					// The prompt and the exposed field found under fieldName create the column.
					// Index name and sortable flag are set right after; the rest comes from the
					// property pass.
					vdef = workBasketDef.createWorkBasketColumnDefinition(prompt, field);
					vdef.setIndexName(indexName);
					vdef.setSortable(isSortable);
					// other properties are set later
				}
				else if ("DeleteAction".equals(type)) {
					workBasketDef.deleteWorkBasketColumnDefinition(theId);
					return null;
				}
			}
		}
		
		
		// Without a create, the index must address an existing column. With 3 columns, indexes 0
		// to 2 are accepted, while -1 or 3 throw.
		if (vdef == null && ((originalIndex < 0)
				|| (columnDefs != null && (originalIndex > columnDefs.length - 1)))) {
			// the object is already removed, but we have no way to know the type of the action
			throw new RuntimeException("possible stale data. cannot find logDefinition for index=" + originalIndex);
		} else if (vdef == null) {
			vdef = workBasketDef.getWorkBasketColumnDefinitions()[originalIndex];
		}
		
		// now the vdef is complete, we need to recursively populate it.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);   
		// Runs after the create step, so JSON values for Prompt, IndexName and Sortable override
		// the ones set from the create params.
		populateProperties(li, vdef, theQDef);          
		return vdef;
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void populateProperties(List<PEPropertyWrapper> li, VWWorkBasketColumnDefinition vdef, VWQueueDefinition theQDef) {
		for (Iterator<PEPropertyWrapper> it = li.iterator(); it.hasNext();) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Column".equals(name)) {           
				String fieldName = (String)prop.getValue();
				VWExposedFieldDefinition column = theQDef.getField(fieldName);
				vdef.setColumn(column);
			}
			else if ("Prompt".equals(name)) {  
				vdef.setPrompt((String)prop.getValue());
			}
			else if ("IndexName".equals(name)) {  
				vdef.setIndexName((String)prop.getValue());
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
			else if ("Sortable".equals(name)) {
				vdef.setSortable(((Boolean)prop.getValue()).booleanValue());
			}
		}
	}

}
