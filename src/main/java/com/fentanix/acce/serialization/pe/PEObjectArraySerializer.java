/*
 * Converts between a Java Object[] and a JSON array one element at a time, passing each element
 * back to the serialization context. Serializing pushes each index onto the context's path around
 * the element; reading yields an ArrayList, not an Object[]. Both directions cast the context to
 * PEJSONSerializationContext.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A serializer which can serialize any object array
 */
public class PEObjectArraySerializer implements Serializer {

    /**
     * Has no fields, so one shared instance can serve every call.
     */
    public final static PEObjectArraySerializer instance = new PEObjectArraySerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        
        // null and primitive arrays such as int[] fail this test and throw; subtypes such as
        // String[] pass.
        if (! (object instanceof Object[])) {
            throw new RuntimeException ("wrong argument");
        }
        
        Object[] objs = (Object[]) object;
        PEJSONSerializationContext peCtx = (PEJSONSerializationContext) context;
        
        JSONArray jarray = new JSONArray();
        for (int i = 0; i < objs.length; i++) {
            // Element i pushes its index, e.g. "2" for the third, then pops it, leaving the path
            // unchanged for the next element.
            peCtx.addPath(Integer.toString(i));
            Object o = context.serialize(objs[i]);
            peCtx.popPath();
            jarray.add(o);
        }
        
        return jarray;
    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        
        if (! (object instanceof JSONArray)) {
            throw new RuntimeException ("wrong argument");
        }
        
        List objs = new ArrayList();
        PEJSONSerializationContext peCtx = (PEJSONSerializationContext) context;
        for (Iterator it = ((JSONArray) object).iterator(); it.hasNext();) {
            Object o = peCtx.deserialize(it.next());
            objs.add(o);
        }
        // Returns a raw List in JSON order, not an array.
        return objs;
    }
}
