// Stand-in for the process engine API's participant: a user or group of the directory, known by name.
package filenet.vw.api;

import java.io.Serializable;

public class VWParticipant implements Serializable {
	private String name;

	public VWParticipant() {
	}

	VWParticipant(String name) {
		this.name = name;
	}

	public String getParticipantName() { return name; }
	public void setParticipantName(String name) { this.name = name; }
	public long getUserId() { return Region.id(name); }
	public String getDisplayName() { return (String) Region.principalValue(name, "displayName"); }
	public String getDistinguishedName() { return Region.id(name) < 0 ? null : "cn=" + name + "," + Region.realm(); }
	public String getDomainName() { return Region.id(name) < 0 ? null : Region.realm(); }
	public boolean isGroup() { return Region.principalValue(name, "members") != null; }
}
