// Stand-in for the content engine client API constants: Cardinality, single, set (enum) or list values.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class Cardinality extends EnumConstant {
	public static final int SINGLE_AS_INT = 0;
	public static final int ENUM_AS_INT = 1;
	public static final int LIST_AS_INT = 2;

	public static final Cardinality SINGLE = new Cardinality(SINGLE_AS_INT);
	public static final Cardinality ENUM = new Cardinality(ENUM_AS_INT);
	public static final Cardinality LIST = new Cardinality(LIST_AS_INT);

	private Cardinality(int value) {
		super(value);
	}

	public static Cardinality getInstanceFromInt(int value) {
		return fromInt(Cardinality.class, value);
	}
}
