// Stand-in for the content engine client API constants: AutoUniqueName, whether a containment name is made unique.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class AutoUniqueName extends EnumConstant {
	public static final AutoUniqueName AUTO_UNIQUE = new AutoUniqueName(1);
	public static final AutoUniqueName NOT_AUTO_UNIQUE = new AutoUniqueName(0);

	private AutoUniqueName(int value) {
		super(value);
	}

	public static AutoUniqueName getInstanceFromBoolean(Boolean b) {
		return b ? AUTO_UNIQUE : NOT_AUTO_UNIQUE;
	}
}
