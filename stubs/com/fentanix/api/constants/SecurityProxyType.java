// Stand-in for the content engine client API constants: SecurityProxyType, how an object property passes on security.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class SecurityProxyType extends EnumConstant {
	public static final int NONE_AS_INT = 0;
	public static final int INHERITANCE_AS_INT = 1;
	public static final int FULL_AS_INT = 2;

	public static final SecurityProxyType NONE = new SecurityProxyType(NONE_AS_INT);
	public static final SecurityProxyType INHERITANCE = new SecurityProxyType(INHERITANCE_AS_INT);
	public static final SecurityProxyType FULL = new SecurityProxyType(FULL_AS_INT);

	private SecurityProxyType(int value) {
		super(value);
	}

	public static SecurityProxyType getInstanceFromInt(int value) {
		return fromInt(SecurityProxyType.class, value);
	}
}
