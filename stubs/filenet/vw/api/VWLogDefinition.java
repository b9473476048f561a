// Stand-in for the process engine API's event log definition: the fields and indexes of an event log.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.Arrays;

public class VWLogDefinition extends VWTableDefinition {
	static final String[] SYSTEM = concat(VWQueueDefinition.SYSTEM, VWRecord.EVENT);

	VWLogDefinition(String name) {
		super(name, SYSTEM);
	}

	VWLogDefinition(JSONObject c) {
		super(c, SYSTEM);
	}

	private static String[] concat(String[] a, String[] b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static VWExposedFieldDefinition[] optionalSystemFields() { return optional(Arrays.copyOfRange(VWRecord.SYSTEM, 11, 13)); }
}
