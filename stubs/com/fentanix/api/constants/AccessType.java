// Stand-in for the content engine client API constants: AccessType, allow or deny in an access permission.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class AccessType extends EnumConstant {
	public static final AccessType ALLOW = new AccessType(1);
	public static final AccessType DENY = new AccessType(2);

	private AccessType(int value) {
		super(value);
	}
}
