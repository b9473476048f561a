/*
 * Converts a VWQueueDefinition into an ordered JSON object and applies client edits back through
 * the system configuration. toJson writes the scalar properties first, then the arrays (exposed
 * fields, optional system fields, indexes, in-baskets, operations, read and write security), the
 * model attributes and, for a connector queue, a component descriptor parsed from the
 * F_ComponentDescriptor attribute. fromJson takes the VWSystemConfiguration from the call
 * context's parent, handles pending create and delete actions, or else looks the queue up by
 * "_id". populateProperties then applies description, connector flag, security lists, attributes
 * and descriptor, and for a connector queue increments the descriptor's revision once per call
 * that carries any property.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWXMLWrapper;
import filenet.vw.integrator.ComponentDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for creating JSON representation of a VWQueueDefinition object. This only get called for VWQueueDefinition, not for VWQueue
 */
public class VWQueueDefinitionSerializer implements Serializer 
{	
	/**
	 * Shared instance; the class has no fields, so one object can serve every call.
	 */
	public static final VWQueueDefinitionSerializer instance = new VWQueueDefinitionSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) 
	{
		VWQueueDefinition qdef = (VWQueueDefinition) object;
		// OrderedJSONObject keeps insertion order, so the output lists properties in the order of
		// the serialize calls below.
		OrderedJSONObject jQueueDef = new OrderedJSONObject();
		
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, qdef.getName(), jQueueDef);
        context.serialize(prop);
		// The logical name comes from a VWClassFactory static helper given
		// PEPropertyWrapper.INTERNAL_NUM, not from a getter on qdef.
		String logicalName = VWClassFactory.VWQueueDefinition_getLogicalName(qdef, PEPropertyWrapper.INTERNAL_NUM);
		prop = new PEPropertyWrapper("LogicalName", PEPropertyWrapper.TYPE_STRING, logicalName, jQueueDef);
        context.serialize(prop);
		
		prop  = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, qdef.getDescription(), jQueueDef);
        context.serialize(prop);
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(qdef.getQueueType()), jQueueDef);
        context.serialize(prop);
        boolean bIsComponentQueue = qdef.getIsConnectorQueue();
		prop = new PEPropertyWrapper("IsConnectorQueue", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(bIsComponentQueue), jQueueDef);
        context.serialize(prop);
		
		// now put all fields in the queue definition into PEs
		VWExposedFieldDefinition[] fieldList = qdef.getFields();
		prop =  new PEPropertyWrapper("ExposedFieldDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jQueueDef);
        context.serialize(prop);
		
		// now put the optional system fields in

		VWExposedFieldDefinition[] optionalSystemFields = VWQueueDefinition.optionalSystemFields();
		// optionalSystemFields is a static call, so this array does not depend on qdef.
		prop =  new PEPropertyWrapper("OptionalSystemFields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, optionalSystemFields, jQueueDef);
        context.serialize(prop);

		// now put the index definition
		VWIndexDefinition[] indexList = qdef.getIndexes();
		prop =  new PEPropertyWrapper("IndexDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, indexList, jQueueDef);
        context.serialize(prop);

		// now put in basket
		VWWorkBasketDefinition[] inBasketList = qdef.getWorkBasketDefinitions();
		prop =  new PEPropertyWrapper("InBasketDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, inBasketList, jQueueDef);
        context.serialize(prop);

		// now put all operations in the queue definition into PEs
		VWOperationDefinition[] opList = qdef.getOperations();
		prop =  new PEPropertyWrapper("OperationDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, opList, jQueueDef);
        context.serialize(prop);
  
        // now put the read security list in
		VWParticipant[] rSecurityList = qdef.getReadSecurityPx();
		prop =  new PEPropertyWrapper("ReadSecurity", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, rSecurityList, jQueueDef);
        context.serialize(prop);
		
		VWParticipant[] wSecurityList = qdef.getWriteSecurityPx();
		prop =  new PEPropertyWrapper("WriteSecurity", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, wSecurityList, jQueueDef);
        context.serialize(prop);

		// now put the model attributes in
		VWAttributeInfo theAttributeInfo = qdef.getAttributeInfo();
		prop =  new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jQueueDef);
        context.serialize(prop);

		// The descriptor is only written for connector queues with attribute info; an absent or
		// empty F_ComponentDescriptor string skips the property.
		if (bIsComponentQueue && theAttributeInfo != null)
		{
			// get description field from attributeInfo
			ComponentDescriptor componentDesc = null;
			try
			{
				String document = (String)theAttributeInfo.getFieldValue("F_ComponentDescriptor");
				if (document != null && document.length() > 0)
				{
					componentDesc = new ComponentDescriptor(document);
					prop = new PEPropertyWrapper("ComponentDescriptor", PEPropertyWrapper.TYPE_OBJECT, componentDesc, jQueueDef);
	                context.serialize(prop);
				}			
			}
			catch (Exception ex)
			{
				// Any failure while reading, parsing or serializing the descriptor is wrapped and
				// aborts toJson.
				throw new RuntimeException("Failed to get component descriptor, error", ex);
			}   
		}
		return jQueueDef;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) 
	{
		JSONObject obj = (JSONObject)object;
		// The call context's parent must be the VWSystemConfiguration; listMode is the mode of the
		// enclosing list.
		VWSystemConfiguration conf = (VWSystemConfiguration)(((PEPropertyCallContext)context.getCallContext()).getParent());
		Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();
		
        JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
        int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
        String theId = (String) obj.get("_id");
		
		VWQueueDefinition[] defs = conf.getQueueDefinitions();
		VWQueueDefinition vdef = null;
        if(pendingActions != null && pendingActions.size() > 0)
        {
        	Iterator<JSONObject> it = pendingActions.iterator();
        	while(it.hasNext()) {
        		JSONObject pendingAction = it.next();
        		String type = (String) pendingAction.get("type");
        		if("CreateAction".equals(type)) {
	        		// A new definition is expected at the end of the list, so its index should
	        		// equal the current count: with 5 definitions, index 5 passes and index 3 logs
	        		// a warning. The check is skipped when listMode is 4, and creation goes ahead
	        		// either way.
	        		if(defs != null && originalIndex != defs.length && listMode.intValue() != 4) {
	        			ACCELogger.logWarning(this, "fromJson", "VWQueuedefinition creation index not match, possible stale data", null);
	        		}
        			JSONObject paramsJobj = (JSONObject) pendingAction.get("params");
        			String queueName = (String) paramsJobj.get("queueName");
        			// The queue type arrives as a JSON integer (Long) and is narrowed to int for
        			// createQueueDefinition.
        			Long queueType = (Long) paramsJobj.get("type");
        			vdef =  conf.createQueueDefinition(queueName, queueType.intValue());
        		}
        		else if("DeleteAction".equals(type)) {
        			// Deletion is by name from "_id", and the method returns null with no property
        			// processing.
        			conf.deleteQueueDefinition(theId);
        			return null;
        		}
        	}
        }
		if (vdef == null)
		{// no create pending action, find the object from parent, then update properties.
			 // An existing queue is found by name; an unknown name throws with that name in the
			 // message.
			 vdef = conf.getQueueDefinition(theId);
			 if (vdef == null)
			{
				throw new RuntimeException("cannot find object with name = " + theId);
			}
		}
        List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);        
        populateProperties(li, vdef);
        return vdef;
	}

	/**
	 * bPropChanged turns true as soon as the list has any wrapper, even one that no branch below
	 * handles.
	 */
	private void populateProperties(List<PEPropertyWrapper> li, VWQueueDefinition vdef) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		boolean bPropChanged = false;
		
		while(it.hasNext()) {
			bPropChanged = true;
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if("Description".equals(name)) {
				vdef.setDescription((String)prop.getValue());
			}
			else if ("IsConnectorQueue".equals(name))
			{
				vdef.setIsConnectorQueue(((Boolean)prop.getValue()).booleanValue());
			}
			else if("ReadSecurity".equals(name) && prop.getListMode().intValue() == 4) {
				VWParticipant[] thePxList = null;
				List l = (List)prop.getValue();
				if(l != null) {
					thePxList = (VWParticipant[]) l.toArray(new VWParticipant[l.size()]);
				} else {
					thePxList = new VWParticipant[0];
				}
				vdef.setReadSecurityPx(thePxList);
			} 
			else if("WriteSecurity".equals(name) && prop.getListMode().intValue() == 4) {
				VWParticipant[] thePxList = null;			
				List l = (List)prop.getValue();
				if(l != null) {
					thePxList = (VWParticipant[]) l.toArray(new VWParticipant[l.size()]);
				} else {
					thePxList = new VWParticipant[0];
				}
				vdef.setWriteSecurityPx(thePxList);
			}
			else if("ModelAttributes".equals(name) && prop.getListMode().intValue() == 4) {
				ArrayList<ModelAttributeSerializer> attrList = (ArrayList)prop.getValue();
				// A fresh attribute set replaces the old one, so attributes absent from the list
				// are dropped; the component descriptor is carried over.
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				Object componentDescriptor = vdef.getAttributeInfo().getFieldValue("F_ComponentDescriptor");
				if (componentDescriptor != null)
					attrInfo.setFieldValue("F_ComponentDescriptor", componentDescriptor);

				// Example: old attributes {A, B, F_ComponentDescriptor} and an incoming list [A
				// with a new value] give {A with the new value, F_ComponentDescriptor}.
				for(int i=0; i<attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					// reject attempt to set component descriptor, that should be controlled
					// by component descriptor construct itself
					if (!"F_ComponentDescriptor".equals(attr.getName()))
						attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				vdef.setAttributeInfo(attrInfo);
			}
			else if("ComponentDescriptor".equals(name)) 
			{
				// this only happens for component queue
				ComponentDescriptor cd = (ComponentDescriptor)prop.getValue();
				// The edited descriptor is turned into XML and stored back in the existing
				// attribute info.
				String adaptorXml =cd.toXML();
				VWAttributeInfo attrInfo = vdef.getAttributeInfo();
				attrInfo.setFieldValue("F_ComponentDescriptor", adaptorXml);
				vdef.setAttributeInfo(attrInfo);
			}
		}
		// This runs after the loop, so the revision goes up once per call however many properties
		// changed, and after any new descriptor XML has been stored.
		if (bPropChanged && vdef.getIsConnectorQueue())
		{	// for component queue, only when Props Changed do we need to bump the component descriptor revision
			updateComponentRevision(vdef);
		}
	}
	
	/**
	 * Parses the descriptor XML and reads "revision" under the root: missing or empty counts as 1
	 * and becomes 2, "3" becomes 4. A non-numeric value or an XML error is wrapped in a
	 * RuntimeException. With no descriptor, nothing changes.
	 */
	private void updateComponentRevision(VWQueueDefinition queuedef)
	{
		VWAttributeInfo attrInfo = queuedef.getAttributeInfo();
		String component_descriptor = (String)attrInfo.getFieldValue("F_ComponentDescriptor");
		if (component_descriptor != null )
		{
			try
			{
				VWXMLWrapper component_descriptor_doc = new VWXMLWrapper(component_descriptor);
				String revision = VWXMLWrapper.getNodeValue(component_descriptor_doc.getRootNode(), "revision");
				int irevision = 1;	// default is 1
				if (revision != null && revision.length() > 0)
				{
					irevision = Integer.valueOf(revision).intValue();
				}
				irevision++;	// increment revision # by 1
				component_descriptor_doc.setNodeValue(component_descriptor_doc.getRootNode(), "revision", Integer.toString(irevision));
				attrInfo.setFieldValue("F_ComponentDescriptor", component_descriptor_doc.toString());
				queuedef.setAttributeInfo(attrInfo);						
			}
			catch (Exception ex)
			{
				throw new RuntimeException("Failed to set component descriptor, error ", ex);
			}    	
		}	
	}
}
