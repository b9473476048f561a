// Stand-in for the content engine client API constants: PropertyPersistence, how a property template is stored.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class PropertyPersistence extends EnumConstant {
	public static final int NONE_AS_INT = 0;
	public static final int OWN_COLUMN_AS_INT = 1;

	public static final PropertyPersistence NONE = new PropertyPersistence(NONE_AS_INT);
	public static final PropertyPersistence OWN_COLUMN = new PropertyPersistence(OWN_COLUMN_AS_INT);

	private PropertyPersistence(int value) {
		super(value);
	}

	public static PropertyPersistence getInstanceFromInt(int value) {
		return fromInt(PropertyPersistence.class, value);
	}
}
