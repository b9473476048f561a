package com.fentanix.acce.serialization;

/**
 * call context, used by SerializationContext.
 *
 */
public interface CallContext {

}
