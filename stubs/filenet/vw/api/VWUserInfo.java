// Stand-in for the process engine API's user settings: a fetched copy of a user's proxy, written back by save.
package filenet.vw.api;

import java.io.Serializable;

public class VWUserInfo implements Serializable {
	transient Region region;
	private final String name;
	private String proxy;

	VWUserInfo(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public VWParticipant getNamePx() { return new VWParticipant(name); }
	public String getEmailAddress() { return (String) Region.principalValue(name, "email"); }
	/** The user who gets this user's work while he is away. */
	public String getProxyUserName() { return proxy; }
	public VWParticipant getProxyUserNamePx() { return proxy == null ? null : new VWParticipant(proxy); }

	public void setProxyUserName(String name) {
		if (name != null) Region.userId(name);
		proxy = name;
	}

	/** The directory has one domain. */
	public void setProxyUserNameByDomain(String domain, String name) { setProxyUserName(name); }

	public void save() {
		synchronized (region) {
			region.userInfos.put(name, Region.copy(this));
		}
	}
}
