// Stand-in for the content engine client API constants: MergeMode, how results of several object stores are merged.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class MergeMode extends EnumConstant {
	public static final int UNION_AS_INT = 0;
	public static final int INTERSECTION_AS_INT = 1;

	public static final MergeMode UNION = new MergeMode(UNION_AS_INT);
	public static final MergeMode INTERSECTION = new MergeMode(INTERSECTION_AS_INT);

	private MergeMode(int value) {
		super(value);
	}

	public static MergeMode getInstanceFromInt(int value) {
		return fromInt(MergeMode.class, value);
	}
}
