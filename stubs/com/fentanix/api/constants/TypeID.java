// Stand-in for the content engine client API constants: TypeID, the data type of a property.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class TypeID extends EnumConstant {
	public static final int BINARY_AS_INT = 1;
	public static final int BOOLEAN_AS_INT = 2;
	public static final int DATE_AS_INT = 3;
	public static final int DOUBLE_AS_INT = 4;
	public static final int GUID_AS_INT = 5;
	public static final int LONG_AS_INT = 6;
	public static final int OBJECT_AS_INT = 7;
	public static final int STRING_AS_INT = 8;

	public static final TypeID BINARY = new TypeID(BINARY_AS_INT);
	public static final TypeID BOOLEAN = new TypeID(BOOLEAN_AS_INT);
	public static final TypeID DATE = new TypeID(DATE_AS_INT);
	public static final TypeID DOUBLE = new TypeID(DOUBLE_AS_INT);
	public static final TypeID GUID = new TypeID(GUID_AS_INT);
	public static final TypeID LONG = new TypeID(LONG_AS_INT);
	public static final TypeID OBJECT = new TypeID(OBJECT_AS_INT);
	public static final TypeID STRING = new TypeID(STRING_AS_INT);

	private TypeID(int value) {
		super(value);
	}

	public static TypeID getInstanceFromInt(int value) {
		return fromInt(TypeID.class, value);
	}
}
