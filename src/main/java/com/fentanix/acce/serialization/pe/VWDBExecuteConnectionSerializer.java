package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDBExecuteConnection;

/**
 * Only the JSON output is supported; fromJson always returns null.
 */
public class VWDBExecuteConnectionSerializer implements Serializer {

    public static final VWDBExecuteConnectionSerializer instance = new VWDBExecuteConnectionSerializer();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        VWDBExecuteConnection def = (VWDBExecuteConnection) object;
        JSONObject jobj = new JSONObject();
        
        PEPropertyWrapper prop =null;
        
        //1. Name
        prop = new PEPropertyWrapper("Name", 9, def.getName(), jobj);
        context.serialize(prop);
        
        //2. DBName
        prop = new PEPropertyWrapper("DBName", 9, def.getDbName(), jobj);
        context.serialize(prop);
       
        //3. DBType
        prop = new PEPropertyWrapper("DBType", 3, def.getDbType(), jobj);
        context.serialize(prop);
        
        //4. DBHost
        prop = new PEPropertyWrapper("DBHost", 9, def.getDbHostName(), jobj);
        context.serialize(prop);
        
        //5. Port
        prop = new PEPropertyWrapper("Port", 3, def.getDbPort(), jobj);
        context.serialize(prop);
        
        //6. UserName
        prop = new PEPropertyWrapper("UserName", 9, def.getDbUserId(), jobj);
        context.serialize(prop);
        
        //7. Password
        prop = new PEPropertyWrapper("Password", 9, "", jobj);
        context.serialize(prop);

        //8. URL
        prop = new PEPropertyWrapper("URL", 9,def.getURL() , jobj);
        context.serialize(prop);

        return jobj; 

    }

    @Override
    public Object fromJson(SerializationContext context, Object object) {
        return null;
    }

}
