// Stand-in for the content engine client API constants: RefreshMode, whether a save reads the object back.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class RefreshMode extends EnumConstant {
	public static final RefreshMode NO_REFRESH = new RefreshMode(0);
	public static final RefreshMode REFRESH = new RefreshMode(1);

	private RefreshMode(int value) {
		super(value);
	}
}
