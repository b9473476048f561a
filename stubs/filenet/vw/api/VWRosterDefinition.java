// Stand-in for the process engine API's roster definition: fields, indexes and security of a roster.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.Arrays;

public class VWRosterDefinition extends VWTableDefinition {
	private VWParticipant[] readSecurity = {}, createSecurity = {};

	VWRosterDefinition(String name) {
		super(name, VWQueueDefinition.SYSTEM);
	}

	VWRosterDefinition(JSONObject c) {
		super(c, VWQueueDefinition.SYSTEM);
		readSecurity = Region.px(c, "readSecurity");
		createSecurity = Region.px(c, "createSecurity");
	}

	public static VWExposedFieldDefinition[] optionalSystemFields() { return optional(Arrays.copyOfRange(VWRecord.SYSTEM, 11, 13)); }

	public VWParticipant[] getReadSecurityPx() { return readSecurity; }
	public void setReadSecurityPx(VWParticipant[] px) { readSecurity = px; }
	public VWParticipant[] getCreateSecurityPx() { return createSecurity; }
	public void setCreateSecurityPx(VWParticipant[] px) { createSecurity = px; }
}
