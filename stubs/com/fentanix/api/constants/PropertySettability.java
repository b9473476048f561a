// Stand-in for the content engine client API constants: PropertySettability, when a property may be set.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PropertySettability extends EnumConstant {
	public static final int READ_WRITE_AS_INT = 0;
	public static final int SETTABLE_ONLY_BEFORE_CHECKIN_AS_INT = 1;
	public static final int SETTABLE_ONLY_ON_CREATE_AS_INT = 2;
	public static final int READ_ONLY_AS_INT = 3;

	public static final PropertySettability READ_WRITE = new PropertySettability(READ_WRITE_AS_INT);
	public static final PropertySettability SETTABLE_ONLY_BEFORE_CHECKIN = new PropertySettability(SETTABLE_ONLY_BEFORE_CHECKIN_AS_INT);
	public static final PropertySettability SETTABLE_ONLY_ON_CREATE = new PropertySettability(SETTABLE_ONLY_ON_CREATE_AS_INT);
	public static final PropertySettability READ_ONLY = new PropertySettability(READ_ONLY_AS_INT);

	private PropertySettability(int value) {
		super(value);
	}

	public static PropertySettability getInstanceFromInt(int value) {
		return fromInt(PropertySettability.class, value);
	}
}
