/*
 * Converts a process-engine application space definition to an ordered JSON object, and applies
 * edits from JSON back onto a live definition held by a system configuration. toJson wraps each
 * property in a PEPropertyWrapper bound to the target JSON object and hands it to the context.
 * fromJson takes the parent configuration from the context's PEPropertyCallContext and replays any
 * pending create or delete action. It then finds the definition to edit, deserializes its
 * properties and copies the writable ones onto it. The call context must already hold a
 * VWSystemConfiguration as parent.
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
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VWApplicationSpaceDefinitionSerializer implements Serializer {
    
    /**
     * One shared instance serves every call; the class has no fields, so calls share no state.
     */
    public static final VWApplicationSpaceDefinitionSerializer instance = new VWApplicationSpaceDefinitionSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWApplicationSpaceDefinition def = (VWApplicationSpaceDefinition) object;
        // OrderedJSONObject keeps insertion order, so properties come out in the numbered order
        // below.
        OrderedJSONObject jobj = new OrderedJSONObject();
        
        PEPropertyWrapper prop =null;
        
        //1. Name
        prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
        // The wrapper carries jobj as its target, so each serialize call adds to jobj; the return
        // value is not kept.
        context.serialize(prop);
        
        //2. Description
        prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, def.getDescription(), jobj);
        context.serialize(prop);
        
        //3. Revision
        prop = new PEPropertyWrapper("Revision", PEPropertyWrapper.TYPE_INT, def.getRevision(), jobj);
        context.serialize(prop);
        
        //4. ObjectId
        prop = new PEPropertyWrapper("ObjectId", PEPropertyWrapper.TYPE_INT, def.getObjId(), jobj);
        context.serialize(prop);
        
        //5. RoleDefinitions 
        VWRoleDefinition[] rdefList = def.getRoleDefinitions();
        prop = new PEPropertyWrapper("RoleDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, rdefList, jobj);
        context.serialize(prop);
       
        //6. WriteSecurity
        VWParticipant[] wSecurityList = def.getWriteSecurityPx();
        prop = new PEPropertyWrapper("WriteSecurity", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, wSecurityList, jobj);
        context.serialize(prop);
        
        //7. ModelAttributes
        VWAttributeInfo theAttributeInfo = def.getAttributeInfo();
        // A single VWAttributeInfo, not an array, is passed with TYPE_ARRAYOF_OBJECT;
        // VWAttributeInfoSerializer turns such an object into a JSON array of model attributes.
        prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
        context.serialize(prop);

        return jobj; 
    }
    
    @Override
    public Object fromJson(SerializationContext context, Object object) {
        
        JSONObject obj = (JSONObject)object;
        // The cast throws ClassCastException unless the call context's parent is a
        // VWSystemConfiguration.
        VWSystemConfiguration conf = (VWSystemConfiguration) ((PEPropertyCallContext)context.getCallContext()).getParent();
        JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
        // _elementIndex must be present and a Long, or this throws NullPointerException or
        // ClassCastException; a create compares it with the current definition count.
        int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
        VWApplicationSpaceDefinition[] defs = conf.getApplicationSpaceDefinitions();
        String theId = (String) obj.get("_id");
        VWApplicationSpaceDefinition vdef = null;
        // This is unboxed without a null check when a CreateAction is seen, so it must be set in
        // that case.
        Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();
        
        // Actions are replayed in array order; a DeleteAction returns null at once, skipping any
        // later actions and the property copy.
        if(pendingActions!=null && pendingActions.size()>0){
            Iterator<JSONObject> it = pendingActions.iterator();
            while(it.hasNext()){
               JSONObject pendingAction = it.next();
               String  type = (String) pendingAction.get("type");
               if("CreateAction".equals(type)){
                   // For a new element the index should equal the current count, e.g. 3 existing
                   // definitions and index 3; a mismatch only logs a warning, and list mode 4
                   // skips the check.
                   if(defs !=null && originalIndex!=defs.length && listMode.intValue()!=4) {
                        ACCELogger.logWarning(this, "fromJson", "VWQueuedefinition creation index not match, possible stale data", null);
                   }
                   JSONObject paramsJobj = (JSONObject) pendingAction.get("params");
                   String applicationSpaceName = (String) paramsJobj.get("applicationSpaceName");
                   // The created definition becomes the edit target; if several CreateActions
                   // appear, the last one wins.
                   vdef = conf.createApplicationSpaceDefinition(applicationSpaceName);
               }
               else if("DeleteAction".equals(type)){
                   // Deletion uses the _id value, not the index.
                   conf.deleteApplicationSpaceDefinition(theId);
                   return null;
               }
            }
        }
        
        // Without a create, the definition is looked up by _id, and a missing one raises
        // RuntimeException.
        if(vdef==null) {
            vdef = conf.getApplicationSpaceDefinition(theId);
        }
        if(vdef==null)
            throw new RuntimeException("cannot find object with name = "+theId);
        
        
        // All wrappers are decoded against vdef, but populateProperties applies only some of them.
        List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
        populateProperties(li, vdef);
        
        return vdef;
    }  
    
    /**
     * Always sets Description, and sets WriteSecurity and ModelAttributes only when that wrapper's
     * list mode is 4; other names such as Name or Revision are ignored.
     */
    private void populateProperties(List<PEPropertyWrapper> li , VWApplicationSpaceDefinition vdef){
        
        Iterator<PEPropertyWrapper> it = li.iterator();
        while(it.hasNext()){
            PEPropertyWrapper prop = it.next();
            String name = prop.getName();
            if("Description".equals(name)){
                vdef.setDescription((String)prop.getValue());
            }else if("WriteSecurity".equals(name) && prop.getListMode().intValue()==4){
                VWParticipant[] thePxList = null;
                //convert arrayList to VWParticipant []
                List l = (List)prop.getValue();
                if(l!=null){
                    // A null list becomes an empty participant array, so setWriteSecurityPx always
                    // gets a non-null array.
                    thePxList =  (VWParticipant [])l.toArray(new VWParticipant[l.size()]);
                }else{
                    thePxList = new VWParticipant[0];
                }
                vdef.setWriteSecurityPx(thePxList);
            }
            else if("ModelAttributes".equals(name) && prop.getListMode().intValue()==4){
                ArrayList<ModelAttributeSerializer> attrList = (ArrayList)prop.getValue();
                // A fresh VWAttributeInfo replaces the old one, so attributes absent from the list
                // are not kept.
                VWAttributeInfo attrInfo  = new VWAttributeInfo();
                for(int i=0;i<attrList.size();i++){
                    ModelAttributeSerializer attr = attrList.get(i);
                    attrInfo.setFieldValue(attr.getName(), attr.getValue());
                }
                vdef.setAttributeInfo(attrInfo);
            } 
        }
        
    }
    
}
