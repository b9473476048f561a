package com.fentanix.acce.serialization;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ErrorStack;
import com.fentanix.api.exception.ExceptionCode;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * ExceptionSerializer is used to generate Exception JSON return to client.
 *
 */
public class ExceptionSerializer implements Serializer {

	private Throwable throwable;
	
	/**
	 * get Throwable.
	 * @return throwable
	 */
	public Throwable getThrowabe()
	{
		return throwable;
	}
	
	/**
	 * set Throwable  
	 * @param throwabe
	 */
	
	public void setThrowabe( Throwable throwabe )
	{
		this.throwable = throwabe;
	}
	
	/**
	 * toJson() serializes Throwable.
	 */
	public JSONObject toJson(SerializationContext context, Object object) {
		// Only EngineRuntimeException carries an error id, so errorCode is added only for that
		// type.
		String errorId = null;
		//if the throwable is EngineRuntimeException, then try to get error id.
		if( throwable instanceof EngineRuntimeException )
		{
			EngineRuntimeException ere = (EngineRuntimeException)throwable;
			ErrorStack es = ere.getAsErrorStack();
			ExceptionCode ec = es.getExceptionCode();
			errorId = ec.getErrorId();
		}
		JSONObject jobj = new JSONObject();
		jobj.put( "hasError", true );
		// throwable must have been set first; a null throwable throws NullPointerException here.
		jobj.put( "errorData", throwable.getMessage() );
		if( errorId != null )
			jobj.put( "errorCode", errorId );
		return jobj;

	}

	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
	
	/**
	 * Use printStackTrace(PrintStream stream) to write stack trace into String.
	 * @param t
	 * @return stack trace String
	 */
	public static final String stackTraceHelper( Throwable t )
	{
		// A null throwable gives null rather than an empty string.
		if( t == null )
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream( baos );
		t.printStackTrace( ps );
		// Closing flushes the PrintStream so the whole trace is in the buffer before it is read.
		ps.close();
		return baos.toString();
	}
}
