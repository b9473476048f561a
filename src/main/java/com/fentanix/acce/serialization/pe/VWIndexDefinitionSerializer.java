/*
 * Converts the index definitions of a table definition to JSON and applies edited JSON back to the
 * parent VWTableDefinition taken from the PEPropertyCallContext. toJson writes names, system flags
 * and the field-name arrays. fromJson runs pending create or delete actions, or otherwise picks
 * the existing index by element index, then decodes the properties and sets FieldNames on it.
 * Index keys in a create action arrive as objects with a Name entry and are flattened into a
 * string array before creation.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWTableDefinition;

import java.util.Iterator;
import java.util.List;

public class VWIndexDefinitionSerializer implements Serializer {

	/**
	 * Shared instance; the class holds no per-call state.
	 */
	public static final VWIndexDefinitionSerializer instance = new VWIndexDefinitionSerializer();
	@Override
	public Object toJson(SerializationContext context, Object object) {
		
		// The cast throws ClassCastException for any other type.
		VWIndexDefinition def = (VWIndexDefinition)object; 
		JSONObject jobj = new JSONObject();
		
		PEPropertyWrapper prop = null;
		
		prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING,
				def.getName(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("AuthoredName", PEPropertyWrapper.TYPE_STRING,
				def.getAuthoredName(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsSystemIndex",
				PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(def.isSystemIndex()), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("IsMandatorySystemIndex",
				PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(def.isMandatorySystemIndex()), jobj);
		context.serialize(prop);
		
		// FieldNames is the only property fromJson writes back, so AuthoredFieldNames is output
		// only.
		prop = new PEPropertyWrapper("FieldNames",
				PEPropertyWrapper.TYPE_ARRAYOF_STRING, def.getFieldNames(), jobj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("AuthoredFieldNames",
				PEPropertyWrapper.TYPE_ARRAYOF_STRING, def.getAuthoredFieldNames(), jobj);
		context.serialize(prop);
		
		return jobj;
	}
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject)object;
		
		VWTableDefinition tableDef = (VWTableDefinition)
				((PEPropertyCallContext)context.getCallContext()).getParent();
			
		Integer listMode =
				((PEPropertyCallContext)context.getCallContext()).getListMode();
		
    	JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
    	
    	// The parser gives JSON integers as Long; a missing _elementIndex throws
    	// NullPointerException on intValue.
    	int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
    	String theId = (String)obj.get("_id");
    	
    	VWIndexDefinition[] indexes = tableDef.getIndexes();
    	VWIndexDefinition vdef = null;
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String)pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					
			    	// A new index is expected at the end of the list; for example, with 3 indexes
			    	// the element index should be 3. A mismatch only logs a warning unless list
			    	// mode is 4, and creation goes on.
			    	if (indexes != null && originalIndex != indexes.length
			    			&& listMode.intValue() != 4) {
			    			ACCELogger.logWarning(this, "fromJson",
			    				"VWLogdefinition creation index not match, possible stale data",
			    				null);
			    	}

					// params must hold indexName and indexKeys, and the key objects are reduced to
					// their names before createIndexDefinition.
					JSONObject args = (JSONObject)pendingAction.get("params");
					String indexName = (String) args.get("indexName");				
					JSONArray keyList;
					keyList = (JSONArray) args.get("indexKeys");
					String[] skeyList = convertJSONArrayToStringArray(keyList);
					vdef = tableDef.createIndexDefinition(indexName, skeyList);
				}
				else if ("DeleteAction".equals(type)) {
					// Delete passes _id as the index name and returns null at once; a VWException
					// here is not caught.
					tableDef.deleteIndexDefinition(theId);
					return null;
				}
			}
		}
    	// Without a create, the element index must fall within the list; for example, 0 to 2 is
    	// valid for 3 indexes. No name check is made against _id.
    	if (vdef == null) {
    		//no create action, look up the existing item by its index
    		if (originalIndex < 0 || originalIndex > indexes.length -1) {
    			throw new RuntimeException("possible stale data. cannot find logDefinition for index=" + originalIndex);
    		}
    		vdef = tableDef.getIndexes()[originalIndex];
		}
    	List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context,
				(JSONObject) object, vdef);
		populateProperties(li, vdef);
		return vdef;
	}
	
	/**
	 * Any property other than FieldNames is ignored, and the decoded value must be a String array.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWIndexDefinition vdef ) {
    	Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("FieldNames".equals(name)) {
				String[] skeyList =  (String[])prop.getValue();
				vdef.setFieldNames(skeyList);
			}
		}
    }
    /**
     * Each element must be a JSON object whose Name entry is a string. The result keeps the order
     * and length of the input, so [{Name:A},{Name:B}] gives [A, B].
     */
    private String[] convertJSONArrayToStringArray(JSONArray jarray) {
    	int sz = jarray.size();
    	String[] sArray = new String[sz];
    	Iterator<JSONObject> keyIt = jarray.iterator();
    	JSONObject jobj;
    	String aKey;
    	int idx = 0;
    	while (keyIt.hasNext()) {
    		jobj = keyIt.next();
    		aKey =  (String)jobj.get("Name");
    		sArray[idx] = aKey;
    		idx ++;
    	}

		return sArray;
    }
}
