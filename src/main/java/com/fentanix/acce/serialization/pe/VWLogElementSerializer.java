/*
 * Turns a workflow log element into a JSON object for output only, and fromJson gives back null.
 * Each value is wrapped in a PEPropertyWrapper that names the target object, and context.serialize
 * writes it there, so the properties reach the context in the order of the calls below. The two
 * array properties are skipped when null or empty, while the single string values are passed on
 * even when null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWLogElement;

public class VWLogElementSerializer implements Serializer {
    
    public static final VWLogElementSerializer instance = new VWLogElementSerializer();

    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWLogElement logElement = (VWLogElement)object;
        
        JSONObject jLogElementObj = new JSONObject();
        
        // The Name property carries the element's queue name, not a separate element name.
        PEPropertyWrapper prop = new PEPropertyWrapper("Name", 
                PEPropertyWrapper.TYPE_STRING, logElement.getQueueName(), jLogElementObj);
        context.serialize(prop);
        
        String[] fieldNameList = logElement.getFieldNames();
        // A null array and a zero-length array are treated alike: no FieldNames property is handed
        // to the context at all.
        if(fieldNameList!=null && fieldNameList.length>0){
            prop = new PEPropertyWrapper("FieldNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, fieldNameList, jLogElementObj);
            context.serialize(prop);
        }
        
        VWDataField[] fieldList = logElement.getDataFields();
        // Same rule as for the names: with no data fields, no Fields property is produced.
        if(fieldList!=null && fieldList.length>0){
            prop = new PEPropertyWrapper("Fields", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, fieldList, jLogElementObj);
            context.serialize(prop);
        }
        
        prop = new PEPropertyWrapper("InstructionSheetName", 
                PEPropertyWrapper.TYPE_STRING, logElement.getInstructionSheetName(), jLogElementObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("StepName", 
                PEPropertyWrapper.TYPE_STRING, logElement.getStepName(), jLogElementObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("OperationName", 
                PEPropertyWrapper.TYPE_STRING, logElement.getOperationName(), jLogElementObj);
        context.serialize(prop);
        
        
        prop = new PEPropertyWrapper("Subject", 
                PEPropertyWrapper.TYPE_STRING, logElement.getSubject(), jLogElementObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("SelectedResponse", 
                PEPropertyWrapper.TYPE_STRING, logElement.getSelectedResponse(), jLogElementObj);
        context.serialize(prop);
        
        return jLogElementObj;
    }

    /**
     * Reading back is not supported here; any input yields null.
     */
    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }

}
