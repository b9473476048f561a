// Stand-in for the content engine client API constants: PrincipalSearchAttribute, the principal name a principal search matches.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PrincipalSearchAttribute extends EnumConstant {
	public static final int SHORT_NAME_AS_INT = 1;
	public static final int DISPLAY_NAME_AS_INT = 2;

	public static final PrincipalSearchAttribute SHORT_NAME = new PrincipalSearchAttribute(SHORT_NAME_AS_INT);
	public static final PrincipalSearchAttribute DISPLAY_NAME = new PrincipalSearchAttribute(DISPLAY_NAME_AS_INT);

	private PrincipalSearchAttribute(int value) {
		super(value);
	}

	public static PrincipalSearchAttribute getInstanceFromInt(int value) {
		return fromInt(PrincipalSearchAttribute.class, value);
	}
}
