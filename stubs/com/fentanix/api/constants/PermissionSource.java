// Stand-in for the content engine client API constants: PermissionSource, where an access permission comes from.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PermissionSource extends EnumConstant {
	public static final PermissionSource SOURCE_DIRECT = new PermissionSource(0);
	public static final PermissionSource SOURCE_DEFAULT = new PermissionSource(1);
	public static final PermissionSource SOURCE_TEMPLATE = new PermissionSource(2);
	public static final PermissionSource SOURCE_PARENT = new PermissionSource(3);

	private PermissionSource(int value) {
		super(value);
	}
}
