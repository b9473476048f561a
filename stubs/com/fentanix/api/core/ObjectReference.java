// Stand-in for the content engine client API: ObjectReference.
package com.fentanix.api.core;

public interface ObjectReference {
	String getClassIdentity();
	String getObjectIdentity();
	String getObjectStoreIdentity();
}
