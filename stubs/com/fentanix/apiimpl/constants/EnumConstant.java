// Stand-in for the content engine client API: the common part of its constants classes, an int
// value named by the static field that holds it.
package com.fentanix.apiimpl.constants;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.lang.reflect.Field;

public abstract class EnumConstant {
	private final int value;

	protected EnumConstant(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The constant of class c with the given value. */
	public static <T extends EnumConstant> T fromInt(Class<T> c, int value) {
		for (Field f : c.getFields()) {
			Object o = get(f);
			if (c.isInstance(o) && ((EnumConstant) o).value == value) return c.cast(o);
		}
		throw new EngineRuntimeException(ExceptionCode.E_BAD_PARAMETER, new Object[] { c.getSimpleName(), value });
	}

	/** The constant of class c named name. */
	public static <T extends EnumConstant> T fromName(Class<T> c, String name) {
		try {
			return c.cast(c.getField(name).get(null));
		} catch (ReflectiveOperationException e) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_PARAMETER, new Object[] { c.getSimpleName(), name });
		}
	}

	public String toString() {
		for (Field f : getClass().getFields())
			if (get(f) == this) return f.getName();
		return String.valueOf(value);
	}

	private static Object get(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
