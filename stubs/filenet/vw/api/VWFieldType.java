// Stand-in for the process engine API's field types: codes, names, name rules and the type of a Java value.
package filenet.vw.api;

import java.util.Date;

public class VWFieldType {
	private static final int[] TYPES = { 1, 2, 4, 8, 8, 16, 32, 64, 128, 512 };
	private static final Class<?>[] CLASSES = { Integer.class, String.class, Boolean.class, Double.class, Float.class,
			Date.class, VWAttachment.class, VWParticipant.class, VWXMLData.class, VWGuid.class };
	private static final String[] NAMES = { "int", "string", "boolean", "float", "float", "time", "attachment",
			"participant", "xml", "guid" };

	public static String typeToString(int type) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type) return NAMES[i];
		return "unknown";
	}

	/** A name starts with a letter and holds letters, digits and underscores, 30 at most. */
	public static boolean isValidName(String name) {
		return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,29}");
	}

	/** Parameter names follow the name rule; the F_ prefix of system fields is kept back. */
	public static boolean isValidParamName(String name) {
		return isValidName(name) && !name.startsWith("F_");
	}

	/** The field type of a value or of the elements of an array; -1 when no field type holds it. */
	public static int getVWFieldType(Object value) {
		if (value instanceof Object[]) {
			Object[] a = (Object[]) value;
			Class<?> c = a.getClass().getComponentType();
			if (c == Object.class) {
				if (a.length == 0 || a[0] == null) return -1;
				c = a[0].getClass();
			}
			return typeOf(c);
		}
		return value == null ? -1 : typeOf(value.getClass());
	}

	private static int typeOf(Class<?> c) {
		for (int i = 0; i < CLASSES.length; i++)
			if (CLASSES[i] == c) return TYPES[i];
		return -1;
	}
}
