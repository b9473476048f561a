// Stand-in for the content engine client API constants: LifecycleChangeFlags, the change a ChangeState action makes to a document lifecycle.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class LifecycleChangeFlags extends EnumConstant {
	public static final int PROMOTE_AS_INT = 1;
	public static final int DEMOTE_AS_INT = 2;
	public static final int SET_EXCEPTION_AS_INT = 3;
	public static final int CLEAR_EXCEPTION_AS_INT = 4;
	public static final int RESET_AS_INT = 5;

	public static final LifecycleChangeFlags PROMOTE = new LifecycleChangeFlags(PROMOTE_AS_INT);
	public static final LifecycleChangeFlags DEMOTE = new LifecycleChangeFlags(DEMOTE_AS_INT);
	public static final LifecycleChangeFlags SET_EXCEPTION = new LifecycleChangeFlags(SET_EXCEPTION_AS_INT);
	public static final LifecycleChangeFlags CLEAR_EXCEPTION = new LifecycleChangeFlags(CLEAR_EXCEPTION_AS_INT);
	public static final LifecycleChangeFlags RESET = new LifecycleChangeFlags(RESET_AS_INT);

	private LifecycleChangeFlags(int value) {
		super(value);
	}

	public static LifecycleChangeFlags getInstanceFromInt(int value) {
		return fromInt(LifecycleChangeFlags.class, value);
	}
}
