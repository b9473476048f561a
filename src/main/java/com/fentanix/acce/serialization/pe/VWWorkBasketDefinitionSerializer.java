/*
 * Converts a queue's work-basket definition to and from JSON. toJson writes the scalar properties
 * and then the nested column, filter and model-attribute arrays. The column and filter serializers
 * in this package cast their call-context parent to this definition, and they look for the queue
 * definition two levels up. fromJson takes the owning queue definition from the call context. It
 * replays a pending create or delete, or else selects the existing basket by element index.
 * Finally it deserializes the JSON properties and applies them through populateProperties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VWWorkBasketDefinitionSerializer implements Serializer {
	public static final VWWorkBasketDefinitionSerializer instance = new VWWorkBasketDefinitionSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWWorkBasketDefinition def = (VWWorkBasketDefinition) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
		context.serialize(prop);
		// ObjectId, Revision, QueueName and ShowWorkForAllUsers are written out but have no branch
		// in populateProperties. Incoming values for them are therefore not applied.
		prop = new PEPropertyWrapper("ObjectId", PEPropertyWrapper.TYPE_INT, def.getObjId(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Revision", PEPropertyWrapper.TYPE_INT, def.getRevision(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IndexName", PEPropertyWrapper.TYPE_STRING, def.getIndexName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("QueryFilterString", PEPropertyWrapper.TYPE_STRING, def.getQueryFilterString(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("QueueName", PEPropertyWrapper.TYPE_STRING, def.getQueueName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ShowWorkForAllUsers", PEPropertyWrapper.TYPE_BOOLEAN, def.isShowWorkForAllUsers(), jobj);
		context.serialize(prop);
		VWWorkBasketColumnDefinition[] columnDefList = def.getWorkBasketColumnDefinitions();
		// On input, the same key with list mode 4 replaces the whole column array with the
		// deserialized list.
		prop = new PEPropertyWrapper("InBasketColumnDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, columnDefList, jobj);
		context.serialize(prop);
		
		VWWorkBasketFilterDefinition[] filterDefList = def.getWorkBasketFilterDefinitions();
		prop = new PEPropertyWrapper("InBasketFilterDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, filterDefList, jobj);
		context.serialize(prop);
		
		VWAttributeInfo theAttributeInfo = def.getAttributeInfo();
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
		context.serialize(prop);   
		
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {		
		JSONObject obj = (JSONObject) object;
		// The call context's parent must be the owning VWQueueDefinition. Its list mode only
		// controls the stale-index warning.
		VWQueueDefinition queueDef = (VWQueueDefinition) ((PEPropertyCallContext)context.getCallContext()).getParent(); 
		Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// Required, and read as a Long because the JSON parser yields Long for integers. It is the
		// basket's position in the queue's list.
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		String theId = (String) obj.get("_id");
		VWWorkBasketDefinition vdef = null;
		
		// Read before any create, so its length is the basket count before a new basket is
		// appended. Both the warning and the bounds check below use that count.
		VWWorkBasketDefinition[] workBasketDefs = queueDef.getWorkBasketDefinitions();
		
		// Actions are applied in order. A create leaves vdef set and continues. A delete removes
		// the basket whose id is _id and returns null immediately, skipping the remaining actions
		// and the property pass.
		if (pendingActions != null && pendingActions.size() > 0) {
			for (Iterator<JSONObject> it = pendingActions.iterator(); it.hasNext();) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					// A create is expected to append. With 2 baskets, _elementIndex 2 passes
					// quietly. Any other index logs a warning unless the list mode is 4, and the
					// basket is created anyway.
					if (workBasketDefs != null && originalIndex != workBasketDefs.length && listMode.intValue() != 4) {
						// just warn
						ACCELogger.logWarning(this, "fromJson", "VWWorkBasketDefinition creation index not match, possible stale data", null);
					}
					JSONObject args = (JSONObject) pendingAction.get("params");
					String workBasketName = (String)args.get("workBasketName");
					// Only the name comes from the create params. Every other property is filled
					// in by the property pass afterwards.
					vdef = queueDef.createWorkBasketDefinition(workBasketName);
					// so far we only have basketName, other properties are set later
				}
				else if ("DeleteAction".equals(type)) {
					queueDef.deleteWorkBasketDefinition(theId);
					return null;
				}
			}			
		}

		
		// Without a create, the index must fall within the current list. For 2 baskets, 0 and 1
		// are accepted, while -1 and 2 throw.
		if (vdef == null && ((originalIndex < 0) 
				|| (originalIndex > workBasketDefs.length - 1))) {
			// the object is already removed, but we have no way to know the type of the action
			throw new RuntimeException("possible stale data. cannot find VWWorkBasketDefintion from queue for index=" + originalIndex);
		} else if (vdef == null) {
			vdef = workBasketDefs[originalIndex];
		}
		
		// now the vdef is complete, we need to recursively populate it.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);  
		// Runs after any create, so values from the JSON override what creation set, including the
		// name.
		populateProperties(li, vdef);           
		return vdef;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void populateProperties(List<PEPropertyWrapper> li, VWWorkBasketDefinition vdef) {
		for (Iterator<PEPropertyWrapper> it = li.iterator(); it.hasNext();) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Name".equals(name)) {
				vdef.setName((String)prop.getValue());
			}
			else if ("Description".equals(name)) {
				vdef.setDescription((String)prop.getValue());
			}
			else if ("IndexName".equals(name)) {
				vdef.setIndexName((String)prop.getValue());
			}
			else if ("QueryFilterString".equals(name)) {
				vdef.setQueryFilterString((String)prop.getValue());
			}

			else if ("InBasketColumnDefinitions".equals(name) && prop.getListMode().intValue() == 4) {
				List l = (List)prop.getValue();
				VWWorkBasketColumnDefinition[] workBasketColumnDefs = null;
				if (l != null) {
					workBasketColumnDefs = (VWWorkBasketColumnDefinition[])l.toArray(new VWWorkBasketColumnDefinition[l.size()]);
				}
				else {
					workBasketColumnDefs = new VWWorkBasketColumnDefinition[0];
				}
				vdef.setWorkBasketColumnDefinitions(workBasketColumnDefs);				
			}
			else if ("InBasketFilterDefinitions".equals(name) && prop.getListMode().intValue() == 4) {
				List l = (List)prop.getValue();
				VWWorkBasketFilterDefinition[] workBasketFilterDefs = null;
				if (l != null) {
					workBasketFilterDefs = (VWWorkBasketFilterDefinition[])l.toArray(new VWWorkBasketFilterDefinition[l.size()]);
				}
				else {
					workBasketFilterDefs = new VWWorkBasketFilterDefinition[0];
				}
				vdef.setWorkBasketFilterDefinitions(workBasketFilterDefs);				
			}
			else if ("ModelAttributes".equals(name) && prop.getListMode().intValue() == 4){
				ArrayList<ModelAttributeSerializer> attrList = (ArrayList<ModelAttributeSerializer>)prop.getValue();
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				for (int i = 0; i < attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				vdef.setAttributeInfo(attrInfo);
			}             
		}
	}

}
