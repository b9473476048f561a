package com.fentanix.acce.serialization;

/**
 * SerializationContext is an interface which is used to serialize/deserialize an object and path.
 *
 */

public interface SerializationContext {
	
	/**
	 * serialize Java object to JSON.
	 * @param obj
	 * @return JSON object
	 */
	public Object serialize( Object obj );
	
	/**
	 * deserialize JSON object to Java object.
	 * @param obj
	 * @return Java object 
	 */
    public Object deserialize( Object obj );
    
    /**
     * get Path.
     * @return path
     */
    public String getPath();
    
    /**
     * set call context.
     */
    public void setCallContext( CallContext ctx );
    
    /**
     * get call context.
     * @return call context
     */
    public CallContext getCallContext();
}
