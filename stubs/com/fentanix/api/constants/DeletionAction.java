// Stand-in for the content engine client API constants: DeletionAction, what deleting the target of an object property does.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class DeletionAction extends EnumConstant {
	public static final int NONE_AS_INT = 0;
	public static final int CASCADE_AS_INT = 1;
	public static final int PREVENT_AS_INT = 2;

	public static final DeletionAction NONE = new DeletionAction(NONE_AS_INT);
	public static final DeletionAction CASCADE = new DeletionAction(CASCADE_AS_INT);
	public static final DeletionAction PREVENT = new DeletionAction(PREVENT_AS_INT);

	private DeletionAction(int value) {
		super(value);
	}

	public static DeletionAction getInstanceFromInt(int value) {
		return fromInt(DeletionAction.class, value);
	}
}
