/*
 * Writes a process-engine attachment as a plain JSON object of seven named properties. Each
 * property goes to the context as a PEPropertyWrapper that targets the same JSON object. Reading
 * attachments back from JSON is not done here.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttachment;

public class VWAttachmentSerializer implements Serializer {

    /**
     * One shared instance; the class holds no state.
     */
    public static final VWAttachmentSerializer instance = new VWAttachmentSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {

        VWAttachment anAttachment = (VWAttachment) object;
        JSONObject jAttachmentObj = new JSONObject();

        PEPropertyWrapper prop =null;
        
        // All values except Type and LibraryType are written as strings (TYPE_STRING).
        prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, anAttachment.getAttachmentName(), jAttachmentObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING, anAttachment.getAttachmentDescription(), jAttachmentObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("Id", PEPropertyWrapper.TYPE_STRING, anAttachment.getId(), jAttachmentObj);
        context.serialize(prop);
        
        // The int results of getType and getLibraryType are boxed to Integer before they are
        // wrapped.
        prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(anAttachment.getType()), jAttachmentObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("Version", PEPropertyWrapper.TYPE_STRING, anAttachment.getVersion(), jAttachmentObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("LibraryName", PEPropertyWrapper.TYPE_STRING, anAttachment.getLibraryName(), jAttachmentObj);
        context.serialize(prop);

        // Unlike the other string values, LibraryType is written as an int.
        prop = new PEPropertyWrapper("LibraryType", PEPropertyWrapper.TYPE_INT, Integer.valueOf(anAttachment.getLibraryType()), jAttachmentObj);
        context.serialize(prop);
    
        
        return jAttachmentObj;
    }


    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }


}
