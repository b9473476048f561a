/*
 * Writes a process-engine database execute connection as a JSON object of eight properties. Each
 * property goes to the context as a PEPropertyWrapper bound to that object. fromJson returns null
 * for any input.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDBExecuteConnection;

public class VWDBExecuteConnectionSerializer implements Serializer {

    /**
     * One shared instance; the class holds no state.
     */
    public static final VWDBExecuteConnectionSerializer instance = new VWDBExecuteConnectionSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWDBExecuteConnection def = (VWDBExecuteConnection) object;
        JSONObject jobj = new JSONObject();
        
        PEPropertyWrapper prop =null;
        
        //1. Name
        prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, def.getName(), jobj);
        context.serialize(prop);
        
        //2. DBName
        prop = new PEPropertyWrapper("DBName", PEPropertyWrapper.TYPE_STRING, def.getDbName(), jobj);
        context.serialize(prop);
       
        //3. DBType
        prop = new PEPropertyWrapper("DBType", PEPropertyWrapper.TYPE_INT, def.getDbType(), jobj);
        context.serialize(prop);
        
        //4. DBHost
        prop = new PEPropertyWrapper("DBHost", PEPropertyWrapper.TYPE_STRING, def.getDbHostName(), jobj);
        context.serialize(prop);
        
        //5. Port
        prop = new PEPropertyWrapper("Port", PEPropertyWrapper.TYPE_INT, def.getDbPort(), jobj);
        context.serialize(prop);
        
        //6. UserName
        prop = new PEPropertyWrapper("UserName", PEPropertyWrapper.TYPE_STRING, def.getDbUserId(), jobj);
        context.serialize(prop);
        
        //7. Password
        prop = new PEPropertyWrapper("Password", PEPropertyWrapper.TYPE_STRING, "", jobj);
        context.serialize(prop);

        //8. URL
        prop = new PEPropertyWrapper("URL", PEPropertyWrapper.TYPE_STRING,def.getURL() , jobj);
        context.serialize(prop);

        return jobj; 

    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }

}
