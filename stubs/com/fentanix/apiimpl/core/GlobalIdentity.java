// Stand-in for the content engine client API: a reference to a domain-level object.
package com.fentanix.apiimpl.core;

public class GlobalIdentity extends ObjectReferenceBase {
	GlobalIdentity(String classIdentity, String objectIdentity) {
		super(classIdentity, objectIdentity, null);
	}
}
