/*
 * Converts the operation definitions of a workflow queue to JSON and applies edited JSON back to
 * the live queue. fromJson resolves the target operation from pending create or delete actions, or
 * else from its element index in the parent queue. It then lets PEPropertySerializer decode the
 * properties and copies them on with populateProperties. Finally it rebuilds the operation's
 * descriptor XML when the queue's component descriptor names a known adaptor class. The per-thread
 * signature must be set before populateProperties and read after it, so these steps run in that
 * order within one call.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.base.VWXMLWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads and writes operation definitions of a queue. m_signature holds, for the calling thread,
 * the signature of the operation being read: fromJson starts it from the operation's own
 * descriptor, populateProperties sets it and getJavaOperationDescriptor later reads it.
 */
public class VWOperationDefinitionSerializer implements Serializer {

    public static final VWOperationDefinitionSerializer instance = new VWOperationDefinitionSerializer();

    private final ThreadLocal<String> m_signature = new ThreadLocal<String>();

    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWOperationDefinition opdef = (VWOperationDefinition)object;

        JSONObject jOPdef = new JSONObject();
        PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, opdef.getName(), jOPdef);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, opdef.getDescription(), jOPdef);
        context.serialize(prop);
        // Signature is not a field of the operation itself; it is parsed out of the
        // F_OperationDescriptor attribute, and it is an empty string when there is no descriptor.
        prop = new PEPropertyWrapper("Signature", PEPropertyWrapper.TYPE_STRING, getSignature(opdef), jOPdef);
        context.serialize(prop);
        prop = new PEPropertyWrapper("ParameterDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, opdef.getParameterDefinitions(), jOPdef);
        context.serialize(prop);
        
        VWAttributeInfo theAttributeInfo = opdef.getAttributeInfo();
        prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jOPdef);
        context.serialize(prop);
        return jOPdef;
    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        JSONObject obj = (JSONObject)object;
        // The call context supplies the queue that owns this operation and the list mode; both
        // casts assume the context is a PEPropertyCallContext.
        VWQueueDefinition queueDef = (VWQueueDefinition)((PEPropertyCallContext)context.getCallContext()).getParent();
        Integer listMode = ((PEPropertyCallContext)context.getCallContext()).getListMode();

        //Get the deletion items or creation item
        JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
        // _elementIndex is the operation's position in the queue's array when the JSON was
        // produced; it must be present as a Long, or the cast or unboxing throws.
        int originalIndex = ((Long)obj.get("_elementIndex")).intValue(); 
        String theId = (String)obj.get("_id");
        
        VWOperationDefinition vdef = null;
        // The array is read once, before any action runs, so the create check below compares
        // against the count from before the new operation is added.
        VWOperationDefinition[] opDefs = queueDef.getOperations();
        //Handle pending create and delete actions
        if(pendingActions !=null && pendingActions.size()>0){
            // Actions run in order. Unknown types are ignored, each CreateAction replaces vdef
            // with a newly created operation, and a DeleteAction ends the call at once.
            for(Iterator<JSONObject> it = pendingActions.iterator();it.hasNext();){
                JSONObject pendingAction = it.next();
                String type = (String)pendingAction.get("type");
                //For creation, create the operation on the queue
                if("CreateAction".equals(type)){
                    
                    // A new operation is expected to be appended, so its index should equal the
                    // current count: for example, index 3 for a queue with three operations. A
                    // mismatch only logs a warning and creation goes ahead; in list mode 4 no
                    // check is made.
                    if ((opDefs != null && originalIndex != opDefs.length) && listMode != 4) {
                        ACCELogger.logWarning(this, "fromJson", "VWWorkBasketDefinition creation index not match, possible stale data", null);
                    }
                    
                    JSONObject args = (JSONObject)pendingAction.get("params");
                    String operationName = (String)args.get("operationName");
                    vdef = queueDef.createOperation(operationName);
                }
                else if ( "DeleteAction".equals(type) ) {
                    // Deletion is by the JSON _id, not by index, and the null result means there
                    // is no operation to return.
                    queueDef.deleteOperation(theId);
                    return null;
                }
            }
        }
        
        if(vdef==null){
            // Without a create action, the index must fall between 0 and length-1 of the current
            // array; with two operations, index 2 is rejected as stale.
            if(originalIndex <0 || originalIndex > opDefs.length-1){
                throw new RuntimeException("possible stale data. cannot find VWOperationDefinition from queue for index=" + originalIndex);
            }
            vdef = opDefs[originalIndex];
        }
        
        // For an operation without a descriptor this seeds an empty string, so a Java adaptor
        // descriptor gets an empty signature node unless the JSON carries a Signature.
        m_signature.set(getSignature(vdef));
        List<PEPropertyWrapper> properties = PEPropertySerializer.deserializeProperties(context, obj, vdef);
        populateProperties(properties, vdef);

        // The adaptor class is read from the queue's component descriptor, not from the operation;
        // without that attribute, the operation keeps whatever populateProperties left.
        VWAttributeInfo attrInfo = queueDef.getAttributeInfo();
        String component_descriptor = (String)attrInfo.getFieldValue("F_ComponentDescriptor");
        if (component_descriptor != null) {
            try {
                VWXMLWrapper component_descriptor_doc = new VWXMLWrapper(component_descriptor);
                String adaptor_class = VWXMLWrapper.getNodeValue(component_descriptor_doc.getRootNode(), "adaptor_class");
                
                String operationDescriptor = getOperationDescriptor(vdef, adaptor_class);
     
                // set the operation descriptor
                if (operationDescriptor != null) {
                    // The attribute info is read, changed and set back; if ModelAttributes
                    // replaced it in populateProperties, the new descriptor is added to that
                    // replacement.
                    VWAttributeInfo attributeInfo = vdef.getAttributeInfo();
                    attributeInfo.setFieldValue("F_OperationDescriptor", operationDescriptor);
                    vdef.setAttributeInfo(attributeInfo);
                }
                
            }
            catch(Exception ex) {
                // Every failure in this block is wrapped once more with this message, including
                // the RuntimeException thrown by the descriptor builders.
                throw new RuntimeException("Failed to set operation descriptor, error", ex);                
            }
        }
        
        return vdef;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void populateProperties(List<PEPropertyWrapper> properties, VWOperationDefinition vdef){
        for(Iterator<PEPropertyWrapper> it = properties.iterator();it.hasNext();){
            PEPropertyWrapper prop = it.next();
            String name = prop.getName();
            if("Name".equals(name)){
                String theName = (String)prop.getValue();
                vdef.setName(theName);
            }else if("Description".equals(name)){
                String description = (String)prop.getValue();
                vdef.setDescription(description);
            }else if("Signature".equals(name)){
                // Nothing is written to the operation for Signature; the value takes effect only
                // if a Java adaptor descriptor is built afterwards.
                m_signature.set((String)prop.getValue());
            }else if("ParameterDefinitions".equals(name) && prop.getListMode() == 4){
                List list = (List)prop.getValue();
                if ( list != null ) {
                    // Every list element must be a VWParameterDefinition, or toArray fails with an
                    // array store error.
                    VWParameterDefinition[] parameterDefs = (VWParameterDefinition[])list.toArray(new VWParameterDefinition[list.size()]);
                    for(int i=0;i<parameterDefs.length;i++){
                        try {
                            // The first failing parameter stops the loop, and the parameters
                            // created before it stay on the operation.
                            vdef.createParameter(parameterDefs[i]);
                        }
                        catch(Exception ex) {
                            throw new RuntimeException("Operation creating parameter, error", ex);
                        }
                    }
                }            
            }else if("ModelAttributes".equals(name) && prop.getListMode() == 4){
                ArrayList<ModelAttributeSerializer> attrList = (ArrayList<ModelAttributeSerializer>)prop.getValue();
                // The fresh attribute info holds only the listed name and value pairs, so any
                // other attribute, including an existing F_OperationDescriptor, is dropped;
                // fromJson adds a new descriptor afterwards only when the queue names a known
                // adaptor.
                VWAttributeInfo attrInfo = new VWAttributeInfo();
                
                for(int i=0;i<attrList.size();i++){
                    ModelAttributeSerializer attr = attrList.get(i);
                    attrInfo.setFieldValue(attr.getName(), attr.getValue());
                }
                vdef.setAttributeInfo(attrInfo);                
            }
        }        
    }
    
    /**
     * Picks a descriptor builder by comparing the adaptor class name case-insensitively with four
     * known names. PEJavaAdaptor uses level 2, VWJavaAdaptor uses level 1, and PEJMSAdaptor and
     * VWJMSAdaptor use the JMS builder. A null or any other name gives null, and fromJson then
     * leaves the descriptor unchanged.
     */
    private String getOperationDescriptor(VWOperationDefinition opDef, String adaptorClass) {
        if (adaptorClass != null) {
            if (adaptorClass.equalsIgnoreCase("filenet.vw.integrator.adaptors.pejava.PEJavaAdaptor")) {
                return getJavaOperationDescriptor(opDef, 2);
            }
            else if (adaptorClass.equalsIgnoreCase("filenet.vw.integrator.adaptors.jms.PEJMSAdaptor")) {
                return getJMSOperationDescriptor(opDef);
            }
            else if (adaptorClass.equalsIgnoreCase("filenet.vw.integrator.adaptors.java.VWJavaAdaptor")) {
                return getJavaOperationDescriptor(opDef, 1);
            }
            else if (adaptorClass.equalsIgnoreCase("filenet.vw.integrator.adaptors.jms.VWJMSAdaptor")) {
                return getJMSOperationDescriptor(opDef);
            }
        }
        
        return null;
    }
    
    /**
     * Builds the Java adaptor descriptor: the operation name, an empty description, one parameter
     * node per parameter with numeric type and mode codes and an isarray of true or false, and
     * then the signature. Callers here pass only level 1 or 2; any other level leaves the wrapper
     * null, and the resulting exception is rethrown as a RuntimeException.
     */
    private String getJavaOperationDescriptor(VWOperationDefinition opDef, int level) {
        try {
            VWXMLWrapper xmlWrapper = null;
            // level 1 uses the old FileNet namespace, level 2 the newer IBM namespace
            switch (level) {
            case 1:
                xmlWrapper = new VWXMLWrapper("fnpe_operation_descriptor", "http://www.fentanix.com/xml/schemas/FNPE/1.0.0");
                break;
            case 2:
                xmlWrapper = new VWXMLWrapper("fnpe_operation_descriptor", "http://www.ibm.com/xmlns/prod/icm/ci/2.0");
                break;            
            }
            Node rootNode = xmlWrapper.getRootNode();
            xmlWrapper.createNodeNamed(rootNode, "name", opDef.getName());
            xmlWrapper.createNodeNamed(rootNode, "description", "");
            VWParameterDefinition []paramList =opDef.getParameterDefinitions();
            if ( paramList != null && paramList.length > 0 ) {
                for ( int i=0; i < paramList.length; i++) {
                    VWParameterDefinition paramDef = paramList[i];
                    Node parameter = xmlWrapper.createNodeNamed(rootNode, "parameter", null);
                    xmlWrapper.createNodeNamed(parameter, "name", paramDef.getName());
                    int type=paramDef.getDataType();            
                    xmlWrapper.createNodeNamed(parameter, "type", Integer.toString(type));
                    type=paramDef.getMode();    
                    xmlWrapper.createNodeNamed(parameter, "mode", Integer.toString(type));
                    boolean isarray=paramDef.getIsArray();
                    xmlWrapper.createNodeNamed(parameter, "isarray", Boolean.toString(isarray));
                    xmlWrapper.createNodeNamed(parameter, "description", "");
                }
            }
             
            // The signature comes from the last Signature property applied by populateProperties.
            // If none was applied, it keeps the one in the operation's own descriptor.
            xmlWrapper.createNodeNamed(rootNode, "signature", m_signature.get());
            return (xmlWrapper.toString());
        }
        catch(Exception ex) {
            throw new RuntimeException("Failed to set operation descriptor, error", ex);
        }
    }
    
    /**
     * The signature in the operation's descriptor, or an empty string when it has none.
     */
    private String getSignature(VWOperationDefinition opDef) {
        String descriptor = (String)opDef.getAttributeInfo().getFieldValue("F_OperationDescriptor");
        if (descriptor == null) {
            return "";
        }
        try {
            // A descriptor that parses but has no signature node also yields an empty string; one
            // that fails to parse throws.
            String signature = VWXMLWrapper.getNodeValue(new VWXMLWrapper(descriptor).getRootNode(), "signature");
            return signature != null ? signature : "";
        }
        catch(Exception ex) {
            throw new RuntimeException("Failed to get operation descriptor, error", ex);
        }
    }
    
    /**
     * Builds the JMS adaptor descriptor. It always uses the level 1 namespace and includes the
     * operation's real description, and it writes the same parameter nodes as the Java builder. It
     * has no signature node, so the per-thread signature plays no part here.
     */
    private String getJMSOperationDescriptor(VWOperationDefinition opDef) {
        try {
            VWXMLWrapper xmlWrapper = new VWXMLWrapper("fnpe_operation_descriptor", "http://www.fentanix.com/xml/schemas/FNPE/1.0.0");
            Node rootNode = xmlWrapper.getRootNode();
            xmlWrapper.createNodeNamed(rootNode, "name", opDef.getName());
            xmlWrapper.createNodeNamed(rootNode, "description", opDef.getDescription());
            VWParameterDefinition []paramList =opDef.getParameterDefinitions();
            if ( paramList != null && paramList.length > 0 ) {
                for ( int i=0; i < paramList.length; i++) {
                    VWParameterDefinition paramDef = paramList[i];
                    Node parameter = xmlWrapper.createNodeNamed(rootNode, "parameter", null);
                    xmlWrapper.createNodeNamed(parameter, "name", paramDef.getName());
                    int type=paramDef.getDataType();            
                    xmlWrapper.createNodeNamed(parameter, "type", Integer.toString(type));
                    type=paramDef.getMode();    
                    xmlWrapper.createNodeNamed(parameter, "mode", Integer.toString(type));
                    boolean isarray=paramDef.getIsArray();
                    xmlWrapper.createNodeNamed(parameter, "isarray", Boolean.toString(isarray));
                    xmlWrapper.createNodeNamed(parameter, "description", "");
                }
            }
             
            return (xmlWrapper.toString());
        }
        catch(Exception ex) {
            throw new RuntimeException("Failed to set operation descriptor, error", ex);
        }
    }

}
