// Stand-in for the content engine client API constants: PrincipalSearchType, how a principal search pattern matches.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PrincipalSearchType extends EnumConstant {
	public static final int CUSTOM_AS_INT = 0;
	public static final int PREFIX_MATCH_AS_INT = 1;
	public static final int SUFFIX_MATCH_AS_INT = 2;
	public static final int CONTAINS_AS_INT = 3;
	public static final int EXACT_AS_INT = 4;

	public static final PrincipalSearchType CUSTOM = new PrincipalSearchType(CUSTOM_AS_INT);
	public static final PrincipalSearchType PREFIX_MATCH = new PrincipalSearchType(PREFIX_MATCH_AS_INT);
	public static final PrincipalSearchType SUFFIX_MATCH = new PrincipalSearchType(SUFFIX_MATCH_AS_INT);
	public static final PrincipalSearchType CONTAINS = new PrincipalSearchType(CONTAINS_AS_INT);
	public static final PrincipalSearchType EXACT = new PrincipalSearchType(EXACT_AS_INT);

	private PrincipalSearchType(int value) {
		super(value);
	}

	public static PrincipalSearchType getInstanceFromInt(int value) {
		return fromInt(PrincipalSearchType.class, value);
	}
}
