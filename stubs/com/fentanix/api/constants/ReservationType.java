// Stand-in for the content engine client API constants: ReservationType, the kind of reservation a checkout makes.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class ReservationType extends EnumConstant {
	public static final int COLLABORATIVE_AS_INT = 0;
	public static final int EXCLUSIVE_AS_INT = 1;
	public static final int OBJECT_STORE_DEFAULT_AS_INT = 2;

	public static final ReservationType COLLABORATIVE = new ReservationType(COLLABORATIVE_AS_INT);
	public static final ReservationType EXCLUSIVE = new ReservationType(EXCLUSIVE_AS_INT);
	public static final ReservationType OBJECT_STORE_DEFAULT = new ReservationType(OBJECT_STORE_DEFAULT_AS_INT);

	private ReservationType(int value) {
		super(value);
	}

	public static ReservationType getInstanceFromInt(int value) {
		return fromInt(ReservationType.class, value);
	}
}
