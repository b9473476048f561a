/*
 * Converts an application space's role definitions to JSON and applies JSON edits back onto them.
 * toJson writes the scalar fields first, then participants, in-basket definitions and model
 * attributes. fromJson takes the parent application space from the call context and runs any
 * pending create or delete action. Otherwise it picks the existing role by its element index, then
 * has PEPropertySerializer decode the properties and populateProperties set them on the role.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes role definitions.
 */
public class VWRoleDefinitionSerializer implements Serializer {
	public static final VWRoleDefinitionSerializer instance = new VWRoleDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWRoleDefinition def = (VWRoleDefinition) object;
		// The ordered object keeps keys in insertion order, so properties appear in the order they
		// are serialized below.
		OrderedJSONObject jobj = new OrderedJSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("HomePageURL", PEPropertyWrapper.TYPE_STRING, def.getHomePageURL(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Revision", PEPropertyWrapper.TYPE_INT, def.getRevision(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ObjectId", PEPropertyWrapper.TYPE_INT, def.getObjId(), jobj);
		context.serialize(prop);
	
		prop = new PEPropertyWrapper("RoleParticipants", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, def
				.fetchRoleParticipants(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("InBasketDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, def
				.getWorkBasketDefinitions(), jobj);
		context.serialize(prop);
				
		VWAttributeInfo theAttributeInfo = def.getAttributeInfo();
		// The whole attribute info is passed under an array-of-object tag; turning it into entries
		// is left to the context.
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
		context.serialize(prop);
		return jobj;
	} 
		
	
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		// Only the stale-index warning uses this; populateProperties checks each property's own
		// list mode instead.
		Integer listMode = ((PEPropertyCallContext) context.getCallContext()).getListMode();
		VWApplicationSpaceDefinition appSpaceDef = (VWApplicationSpaceDefinition) ((PEPropertyCallContext) context
				.getCallContext()).getParent();
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// _elementIndex arrives as a JSON Long and is narrowed to int.
		int originalIndex = ((Long) obj.get("_elementIndex")).intValue();
		String id = (String) obj.get("_id"); //name
		VWRoleDefinition[] rdefs = appSpaceDef.getRoleDefinitions();
		VWRoleDefinition vdef = null;
		
		// Handed on to populateProperties, which needs it to resolve _InBasketDefinitionsRef
		// names against every queue's work baskets.
		VWSystemConfiguration sysConfig = (VWSystemConfiguration) ((PEJSONSerializationContext)context).getParent(2);
		
		// Actions run in array order: CreateAction makes a role named by params.roleName and
		// continues, while DeleteAction deletes the role named by _id and returns null at once, so
		// no properties are applied.
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					// A new role should carry index rdefs.length, so with 3 roles it should be
					// index 3. Index 2 would only log a warning, which is skipped when list mode
					// is 4, and the create still proceeds.
					if (rdefs != null && originalIndex != rdefs.length && listMode != 4) {
						ACCELogger.logWarning(this,"fromJson","VWRoleDefinition creation index not match, possible stale data", null);
					}
					
					JSONObject args = (JSONObject) pendingAction.get("params");
					String roleName = (String) args.get("roleName");
					vdef = appSpaceDef.createRoleDefinition(roleName);
				} else if ("DeleteAction".equals(type)) {
					appSpaceDef.deleteRoleDefinition(id);
					return null;
				}
			}
		}
		// Without a create, the JSON must describe an existing role, found by position rather than
		// by name.
		if (vdef == null) {
			//The client may supply stale JSON whose "_elementIndex" no longer
			//matches; reject indexes that are out of range.
			if (originalIndex < 0 || rdefs == null || originalIndex > rdefs.length - 1) {
				throw new RuntimeException("possible stale data. cannot find VWRoleDefinition for index="+originalIndex);
			}
			vdef = appSpaceDef.getRoleDefinitions()[originalIndex];
		}
		
		// Decoded wrappers are built against vdef; populateProperties then sets the recognised
		// ones on the role.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(li, vdef, sysConfig);
		return vdef;
	}
	
	
	/**
	 * Applies each decoded property by name and skips unknown names. RoleParticipants and
	 * ModelAttributes apply only when the property's list mode is 4. InBasketDefinitions and
	 * _InBasketDefinitionsRef both set the work baskets, so whichever comes later in the list
	 * wins.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWRoleDefinition vdef, VWSystemConfiguration sysConfig) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while(it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Description".equals(name)) {
				vdef.setDescription((String) prop.getValue());
				continue;
			}
			if ("Name".equals(name)) {
				vdef.setName((String) prop.getValue());
				continue;
			}
			if ("HomePageURL".equals(name)) {
				vdef.setHomePageURL((String) prop.getValue());
				continue;
			}
			if ("RoleParticipants".equals(name) && prop.getListMode() == 4) {
				VWParticipant[] thePxList = null;
				List l = (List) prop.getValue();
				// A null list clears the participants with an empty array; in-basket definitions
				// below are handled the same way.
				if (l != null) {
					thePxList = (VWParticipant[]) l.toArray(new VWParticipant[l.size()]);
				} else {
					thePxList = new VWParticipant[0];
				}
				vdef.setRoleParticipants(thePxList);
				continue;
			}
			if ("InBasketDefinitions".equals(name) ) { 
				List l = (List) prop.getValue();
				VWWorkBasketDefinition[] theworkBasketList = null;
				if (l != null) {
					theworkBasketList = (VWWorkBasketDefinition[]) l.toArray(new VWWorkBasketDefinition[l.size()]);
				} else {
					theworkBasketList = new VWWorkBasketDefinition[0];
				}
				vdef.setWorkBasketDefinitions(theworkBasketList);
				continue;
			}
			
			if ("ModelAttributes".equals(name) && prop.getListMode() == 4) {
				// Items arrive as ModelAttributeSerializer objects; their names and values go into
				// a new attribute info that replaces the role's old one whole.
				ArrayList<ModelAttributeSerializer> attrList =  (ArrayList<ModelAttributeSerializer>)prop.getValue();
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				for (int i=0; i< attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				vdef.setAttributeInfo(attrInfo);
				continue;
			}
			
			if ("_InBasketDefinitionsRef".equals(name) ) {
				String[] theNames = (String[])prop.getValue();
				VWWorkBasketDefinition[] theWorkBaskets = convertToVWWorkBasketDefinitionArray(theNames, sysConfig);
				vdef.setWorkBasketDefinitions(theWorkBaskets);
			}
		}
	}

		/**
		 * Keeps the order of the names, so [B, A] gives [basket B, basket A]. A name that is not
		 * found throws before anything is returned, and because the caller sets the baskets only
		 * afterwards, the role keeps its old baskets.
		 */
		private VWWorkBasketDefinition[] convertToVWWorkBasketDefinitionArray(String[] nameList, VWSystemConfiguration sysConfig) {		
		ArrayList<VWWorkBasketDefinition> allWorkBaskets = getAllWorkBaskets(sysConfig);
		ArrayList<VWWorkBasketDefinition> wbList = new ArrayList<VWWorkBasketDefinition>();
		for (int i=0; i<nameList.length; i++) {
			VWWorkBasketDefinition theWorkBasket = findWorkBasket(allWorkBaskets, nameList[i]);
			if (theWorkBasket == null)
				throw new RuntimeException("VWRoleDefinitionSerializer: Cannot find WorkBasket " + nameList[i]);
			wbList.add(theWorkBasket);
		}
		return wbList.toArray(new VWWorkBasketDefinition[wbList.size()]);
	}
	
	/**
	 * Collects the baskets of every queue in queue order; a null queue array or basket array adds
	 * nothing.
	 */
	private ArrayList<VWWorkBasketDefinition> getAllWorkBaskets(VWSystemConfiguration sysConfig) {
		ArrayList<VWWorkBasketDefinition> wbList = new ArrayList<VWWorkBasketDefinition>();
		VWQueueDefinition[] queueDefs = sysConfig.getQueueDefinitions();
		if (queueDefs != null) {
			for (int nIndex = 0; nIndex < queueDefs.length; nIndex++) {
				VWWorkBasketDefinition[] workBasketDefs = queueDefs[nIndex].getWorkBasketDefinitions();
				if (workBasketDefs != null) {
					for (int nCounter = 0; nCounter < workBasketDefs.length; nCounter++) {
						wbList.add(workBasketDefs[nCounter]);
					}
				}
			}
		}
		return wbList;
	}
	/**
	 * Exact, case-sensitive match that returns the first hit, so when two queues hold a basket
	 * with the same name, the one from the earlier queue is used.
	 */
	private VWWorkBasketDefinition findWorkBasket(ArrayList allWorkBaskets, String name) {
		for (int i=0; i<allWorkBaskets.size(); i++) {
			VWWorkBasketDefinition wb = (VWWorkBasketDefinition) allWorkBaskets.get(i);
			String wbName = wb.getName();
			if (wbName.equals(name))
			return wb;
		}
		return null;
	}
}
