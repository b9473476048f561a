package com.fentanix.acce.mediator;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

/**
 * Mediator class for mediating constants requests to/from the os.
 *
 */
public class P8ConstantsMediator extends P8BaseMediator
{

    public P8ConstantsMediator( PluginServiceCallbacks callbacks,
            JSONObject request, HttpServletResponse response )
    {
        super( callbacks, request, response );
    }

    public void execute() throws IOException, ClassNotFoundException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException
    {
        final String constantName = (String) request.get( "constant_name" );
        final PrintWriter writer = response.getWriter();
        final JSONObject jObj = new JSONObject();
        String constantNameFull = constantName;
        if ( !constantName.contains( "com.fentanix.api.constants." ) )
        {
            constantNameFull = "com.fentanix.api.constants." + constantName;
        }
        if ( constantNameFull.equals( "com.fentanix.api.constants.RefreshMode" ) )
        {
            jObj.put( "REFRESH", 1 );
            jObj.put( "NO_REFRESH", 0 );
            jObj.serialize( writer );
            return;
        }

        Class clazz = Class.forName( constantNameFull );
        Method getInstance = null;

        try
        {
            getInstance = clazz.getMethod( "getInstanceFromInt",
                    new Class[] { int.class } );
        }
        catch ( SecurityException e )
        {
            throw new EngineRuntimeException( e,
                    ExceptionCode.E_UNEXPECTED,
                    null );
        }
        catch ( NoSuchMethodException e )
        { // ignore
        }

        if ( getInstance == null )
        { // this class does not contain getInstanceFromInt method
            // directly lookup the constants
            Field[] fields = clazz.getFields();
            for ( int i = 0; i < fields.length; i++ )
            {
                jObj.put( fields[i].getName(), fields[i].get( null ).toString() );
            }
        }
        else
        {
            // this class contains getInstanceFromInt method,
            // lookup the XXX_AS_INT constants in reverse so that
            // a map from int value to enum value is generated
            // for postloading convenience
            Field[] fields = clazz.getFields();
            JSONObject map = new JSONObject();
            for ( int i = 0; i < fields.length; i++ )
            {
                // only look for XXX_AS_INT ones
                if ( fields[i].getName().endsWith( "AS_INT" ) )
                {
                    final Integer value = (Integer) fields[i].get( null );
                    jObj.put( fields[i].getName(), value );

                    // put pair of int value and enum value into a map
                    map.put( value.toString(), getInstance.invoke( null, new Object[] { value } ).toString() );
                }
            }
            jObj.put( "_internalMap", map );
        }
        jObj.serialize( writer );
    }
}
