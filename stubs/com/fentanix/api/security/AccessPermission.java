// Stand-in for the content engine client API: AccessPermission.
package com.fentanix.api.security;

import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.PermissionSource;
import com.fentanix.api.core.EngineObject;

public interface AccessPermission extends EngineObject {
	Integer get_AccessMask();
	AccessType get_AccessType();
	String get_GranteeName();
	PermissionSource get_PermissionSource();
}
