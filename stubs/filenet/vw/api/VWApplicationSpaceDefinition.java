// Stand-in for the process engine API's application space: roles and who may change them.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VWApplicationSpaceDefinition extends VWNamed {
	private final List<VWRoleDefinition> roles = new ArrayList<VWRoleDefinition>();
	private VWParticipant[] writeSecurity = {};

	VWApplicationSpaceDefinition(String name) {
		super(name);
	}

	VWApplicationSpaceDefinition(JSONObject c, VWSystemConfiguration conf) {
		this(Region.str(c, "name"));
		description = Region.str(c, "description");
		writeSecurity = Region.px(c, "writeSecurity");
		for (JSONObject r : Region.list(c, "roles"))
			roles.add(new VWRoleDefinition(r, conf));
	}

	public VWRoleDefinition[] getRoleDefinitions() { return roles.toArray(new VWRoleDefinition[0]); }
	public void deleteRoleDefinition(String name) { Region.remove(roles, name); }
	public VWParticipant[] getWriteSecurityPx() { return writeSecurity; }
	public void setWriteSecurityPx(VWParticipant[] px) { writeSecurity = px; }

	public VWRoleDefinition createRoleDefinition(String name) {
		VWRoleDefinition r = new VWRoleDefinition(name);
		roles.add(r);
		return r;
	}
}
