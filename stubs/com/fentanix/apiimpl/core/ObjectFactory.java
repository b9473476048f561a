// Stand-in for the content engine client API: builds object references.
package com.fentanix.apiimpl.core;

public class ObjectFactory {
	public static ObjectReferenceBase getGlobalReference(String classIdentity, String objectIdentity) {
		return new GlobalIdentity(classIdentity, objectIdentity);
	}

	public static ObjectReferenceBase getRepositoryReference(String classIdentity, GlobalIdentity objectStore, String objectIdentity) {
		return new ObjectReferenceBase(classIdentity, objectIdentity, objectStore.getObjectIdentity());
	}
}
