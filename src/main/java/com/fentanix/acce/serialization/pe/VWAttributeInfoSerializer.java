/*
 * Turns a VWAttributeInfo into a JSON array and back. toJson flattens its named fields into
 * ModelAttributeSerializer entries and has the context serialize that array. fromJson takes a
 * JSONArray, has a PEJSONSerializationContext decode each element into a ModelAttributeSerializer,
 * and sets each name and value on a new VWAttributeInfo.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;

import filenet.vw.api.VWAttributeInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class VWAttributeInfoSerializer implements Serializer {

    public static final VWAttributeInfoSerializer instance = new VWAttributeInfoSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWAttributeInfo attrInfo = (VWAttributeInfo) object;
        Object [] modelAttrList = AttrInfotoModelAttrArray(attrInfo);
        // The cast assumes that the context returns a JSONArray for an Object array.
        return (JSONArray)context.serialize(modelAttrList);
    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        // Any other input, null included, fails with RuntimeException.
        if(!(object instanceof JSONArray)) {
            throw new RuntimeException("wrong argument");
        }
        VWAttributeInfo attrInfo = new VWAttributeInfo();
        // The cast requires the caller's context to be a PEJSONSerializationContext.
        PEJSONSerializationContext peCtx = (PEJSONSerializationContext)context;
        for(Iterator it = ((JSONArray) object).iterator(); it.hasNext(); ) {
            Object obj = it.next();
            ModelAttributeSerializer o = (ModelAttributeSerializer) peCtx.deserialize(obj);
            attrInfo.setFieldValue(o.m_name, o.m_obj);
        }
        
        return attrInfo;
    }
    
   /**
    * Builds one entry per attribute name, holding its type, array flag and value; a null name list
    * gives an empty array.
    */
   public static Object[] AttrInfotoModelAttrArray(VWAttributeInfo attrInfo) {
      String[] attrNames = attrInfo.getAttributeNames();
      ArrayList<ModelAttributeSerializer> attrList = new ArrayList<ModelAttributeSerializer>();
      if ( attrNames != null ) {
         for ( int i = 0; i < attrNames.length; i++ ) {
             String fieldName = attrNames[i];
             ModelAttributeSerializer mt = new ModelAttributeSerializer(fieldName, attrInfo.getFieldType(fieldName),
             attrInfo.isFieldArray(fieldName), attrInfo.getFieldValue(fieldName));
            attrList.add(mt);
         }
      }
      return attrList.toArray(); 
   }

}
