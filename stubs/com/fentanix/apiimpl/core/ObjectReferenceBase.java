// Stand-in for the content engine client API: a reference to an object by its class, its id (or
// name or path) and, for objects of an object store, the store's id.
package com.fentanix.apiimpl.core;

import com.fentanix.api.core.ObjectReference;

public class ObjectReferenceBase implements ObjectReference {
	private final String classIdentity, objectIdentity, objectStoreIdentity;

	ObjectReferenceBase(String classIdentity, String objectIdentity, String objectStoreIdentity) {
		this.classIdentity = classIdentity;
		this.objectIdentity = objectIdentity;
		this.objectStoreIdentity = objectStoreIdentity;
	}

	public String getClassIdentity() {
		return classIdentity;
	}

	public String getObjectIdentity() {
		return objectIdentity;
	}

	public String getObjectStoreIdentity() {
		return objectStoreIdentity;
	}

	public String toString() {
		return classIdentity + " " + objectIdentity + (objectStoreIdentity == null ? "" : " in " + objectStoreIdentity);
	}
}
