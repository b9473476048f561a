/*
 * Converts the parameter definitions of an operation to JSON and applies edited JSON back to the
 * operation that owns them. fromJson takes the operation and the list mode from the call context
 * and handles any pending create or delete actions. Otherwise it picks the parameter by its
 * element index. It then decodes the properties through PEPropertySerializer and copies them on
 * with populateProperties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParameterDefinition;

import java.util.Iterator;
import java.util.List;

public class VWParameterDefinitionSerializer implements Serializer {
	
	public static final VWParameterDefinitionSerializer instance = new VWParameterDefinitionSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWParameterDefinition paramDef = (VWParameterDefinition) object;
		
		JSONObject jPMdef = new JSONObject();
		
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, paramDef.getName(), jPMdef);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, paramDef.getDescription(), jPMdef);
		context.serialize(prop);
		// Type carries the data type code as an integer; populateProperties maps it back through
		// setDataType.
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, paramDef.getDataType(), jPMdef);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsArray", PEPropertyWrapper.TYPE_BOOLEAN, paramDef.getIsArray(), jPMdef);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Mode", PEPropertyWrapper.TYPE_INT, paramDef.getMode(), jPMdef);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_STRING, paramDef.getValue(), jPMdef);
		context.serialize(prop);
		
		return jPMdef;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject)object;
		// Both casts assume the call context is a PEPropertyCallContext whose parent is the
		// operation that owns these parameters.
		VWOperationDefinition operationDef = (VWOperationDefinition)((PEPropertyCallContext)context.getCallContext()).getParent();
		Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();

		//Get the deletion items or creation item
		JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
		// _elementIndex must be present as a Long; it is the parameter's position in the
		// operation's array when the JSON was produced.
		int originalIndex = ((Long)obj.get("_elementIndex")).intValue(); 
		String theId = (String)obj.get("_id");
		
		VWParameterDefinition[] parameterDefs = operationDef.getParameterDefinitions();
		VWParameterDefinition vdef = null;
		//Handle pending create and delete actions
		if(pendingActions !=null && pendingActions.size()>0){
			for(Iterator<JSONObject> it = pendingActions.iterator();it.hasNext();){
				JSONObject pendingAction = it.next();
				String type = (String)pendingAction.get("type");
				//For creation, create the parameter on the operation
				if("CreateAction".equals(type)){

					// Creation expects the new parameter to go at the end, for example index 2
					// when the operation has two parameters. A mismatch only logs a warning, and
					// list mode 4 skips the check.
					if (( parameterDefs != null && originalIndex  != parameterDefs.length ) && listMode != 4 ) {
						ACCELogger.logWarning(this, "fromJson", "VWParameterDefinition creation index not match, possible stale data", null);
					}
					JSONObject args = (JSONObject)pendingAction.get("params");
					try {
						String theName = (String)args.get("name");
						String description  = (String)args.get("description");
						// mode, type and isArray must be present and must be Long or Boolean. A
						// missing or wrongly typed value fails the cast, and the creation fails.
						int theMode = ((Long)args.get("mode")).intValue();
						int theType = ((Long)args.get("type")).intValue();
						boolean isArray = ((Boolean)args.get("isArray")).booleanValue();
						// Each CreateAction creates a parameter from its params, so with several
						// actions the last parameter created is the one decoded and returned.
						vdef = operationDef.createParameter(theName, theMode, theType, isArray);
						if(description != null && description.length()>0){
							vdef.setDescription(description);
						}
						
					} catch (Exception e) {
						throw new RuntimeException("Operation creating parameter, error", e);
					}
				}
				else if ( "DeleteAction".equals(type) ) {
					try {
						// null is returned after the delete, and later actions are skipped.
						operationDef.deleteParameter(theId);
					} catch (Exception e) {
						throw new RuntimeException("Operation deleting parameter, error", e);
					}
					return null;
				}
			}
		}
		
		if(vdef==null){
			// The index must be less than the array length; an operation without parameters
			// has no index at all.
			if(originalIndex <0 || ( parameterDefs == null || originalIndex > parameterDefs.length-1)){
				throw new RuntimeException("possible stale data. cannot find logDefinition for index=" + originalIndex);
			}
			// The array is fetched again rather than reusing parameterDefs; with three parameters,
			// index 2 selects the last one, while index 3 was rejected above.
			vdef = operationDef.getParameterDefinitions()[originalIndex];
		}

		List<PEPropertyWrapper> properties = PEPropertySerializer.deserializeProperties(context, obj, vdef);
		populateProperties(properties, vdef);
		
		return vdef;		
	}
	
	/**
	 * Copies decoded values onto the parameter in list order and ignores unknown names. Type, Mode
	 * and IsArray are unboxed, so a null value for any of them throws instead of being skipped.
	 */
	private void populateProperties(List<PEPropertyWrapper> properties, VWParameterDefinition vdef){
		for(Iterator<PEPropertyWrapper> it = properties.iterator();it.hasNext();){
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if("Name".equals(name)){
				vdef.setName((String)prop.getValue());
			}else if("Description".equals(name)){
				vdef.setDescription((String)prop.getValue());
			}else if("Type".equals(name)){
				vdef.setDataType((Integer)prop.getValue());
			}else if("Mode".equals(name)){
				vdef.setMode((Integer)prop.getValue());
			}else if("IsArray".equals(name)){
				vdef.setIsArray((Boolean)prop.getValue());
			}else if("Value".equals(name)){
				vdef.setValue((String)prop.getValue());
			}
		}
	}

}
