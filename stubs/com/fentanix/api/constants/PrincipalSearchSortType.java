// Stand-in for the content engine client API constants: PrincipalSearchSortType, the order of principal search results.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PrincipalSearchSortType extends EnumConstant {
	public static final int NONE_AS_INT = 0;
	public static final int ASCENDING_AS_INT = 1;
	public static final int DESCENDING_AS_INT = 2;

	public static final PrincipalSearchSortType NONE = new PrincipalSearchSortType(NONE_AS_INT);
	public static final PrincipalSearchSortType ASCENDING = new PrincipalSearchSortType(ASCENDING_AS_INT);
	public static final PrincipalSearchSortType DESCENDING = new PrincipalSearchSortType(DESCENDING_AS_INT);

	private PrincipalSearchSortType(int value) {
		super(value);
	}

	public static PrincipalSearchSortType getInstanceFromInt(int value) {
		return fromInt(PrincipalSearchSortType.class, value);
	}
}
