/*
 * Converts an XML data value into JSON with its XML text, schema element and schema name. fromJson
 * rebuilds a VWXMLData for the data field that is the parent in the PE property call context. A
 * "CreateAction" in "_pendingActions" starts a new value from its params. Otherwise the field's
 * current value is reused. Finally, any "XMLString" property among the deserialized wrappers is
 * written onto the result.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWXMLData;

import java.util.Iterator;
import java.util.List;

public class VWXMLDataSerializer implements Serializer
{
    public static final VWXMLDataSerializer instance = new VWXMLDataSerializer();

    public Object toJson(SerializationContext context, Object object) 
    {
        VWXMLData xmlData = (VWXMLData) object;
        JSONObject jobj = new JSONObject();
        PEPropertyWrapper prop = null;
        // 1. set ReadWrite property XMLString.
        prop = new PEPropertyWrapper("XMLString", PEPropertyWrapper.TYPE_STRING, xmlData.getXML(),jobj);
        context.serialize(prop);
        // 2. set ReadOnly property ElementName.
        prop = new PEPropertyWrapper("XMLSchemaElement", PEPropertyWrapper.TYPE_STRING, xmlData.getElementName(),jobj);
        context.serialize(prop);
        // 3. set ReadOnly property SchemaName.
        prop = new PEPropertyWrapper("XMLSchemaName", PEPropertyWrapper.TYPE_STRING, xmlData.getSchemaName(),jobj);
        context.serialize(prop);
        return jobj;
    }
    public Object fromJson(SerializationContext context, Object object) 
    {
        // The object here is a JSONObject
        JSONObject obj = (JSONObject)object;
        // The call context must be a PEPropertyCallContext whose parent is a VWDataField;
        // otherwise the cast throws ClassCastException.
        VWDataField dataField = (VWDataField) ((PEPropertyCallContext)context.getCallContext()).getParent();
        ((PEPropertyCallContext)context.getCallContext()).getListMode(); // This tells whether its an entry inside a List
        JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
        VWXMLData anXMLData = null;
        // A missing or empty "_pendingActions" array skips the loop and leaves anXMLData null.
        if(pendingActions != null && pendingActions.size() > 0)
        {
            // Every action is visited, so with two CreateActions the later one replaces the object
            // built by the earlier one.
            Iterator<JSONObject> it = pendingActions.iterator();
            while (it.hasNext()) 
            {
                JSONObject pendingAction = it.next();
                String type = (String)pendingAction.get("type");
                if ("CreateAction".equals(type)) 
                {
                    JSONObject args = (JSONObject)pendingAction.get("params");
                    // A CreateAction without "params" throws NullPointerException here; one
                    // without "XMLString" sets a null XML text.
                    String XMLString = (String)((JSONObject)pendingAction.get("params")).get("XMLString");
                    anXMLData = new VWXMLData();
                    anXMLData.setXML(XMLString);
                }
            }
        }
        // Without a CreateAction the field's current value is used, or a new one when the field
        // has none.
        if(anXMLData == null)
        {
            anXMLData = (VWXMLData)dataField.getValue();
            if(anXMLData == null)
                anXMLData = new VWXMLData();
        }
        // The deserializer receives the chosen object as parent, whether it was created, reused or
        // newly made.
        List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, anXMLData);
        // This runs after any CreateAction, so an "XMLString" property overrides the text taken
        // from the action's params.
        populateProperties(li, anXMLData);
        return anXMLData;
    }
    private void populateProperties(List<PEPropertyWrapper> li, VWXMLData anXMLData)
    {
        Iterator<PEPropertyWrapper> it = li.iterator();
        while(it.hasNext())
        {
            PEPropertyWrapper prop = it.next();
            String name = prop.getName();
            if( "XMLString".equals(name))
            {
                // The value is cast to String, so a non-string XMLString throws
                // ClassCastException.
                anXMLData.setXML((String)prop.getValue());
            }
        }
    }
}
