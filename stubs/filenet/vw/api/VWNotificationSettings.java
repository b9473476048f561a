// Stand-in for the process engine API's e-mail notification settings of a region.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;

public class VWNotificationSettings implements Serializable {
	private String host, fromId, logonId, password;
	private int port;
	private boolean encodeFromField, allowLocal;

	VWNotificationSettings(JSONObject c) {
		host = Region.str(c, "host");
		port = Region.num(c, "port");
		fromId = Region.str(c, "fromId");
		logonId = Region.str(c, "logonId");
		encodeFromField = Region.bool(c, "encodeFromField");
		allowLocal = Region.bool(c, "allowLocalSMTPSettings");
	}

	public String getSMTPHostName() { return host; }
	public void setSMTPHostName(String host) { this.host = host; }
	public int getSMTPPort() { return port; }
	public void setSMTPPort(int port) { this.port = port; }
	public String getEMailFromId() { return fromId; }
	public void setEMailFromId(String id) { fromId = id; }
	public String getEMailLogonId() { return logonId; }
	public void setEMailLogonId(String id) { logonId = id; }
	public void setEMailPassword(String password) { this.password = password; }
	public boolean getEncodeFromField() { return encodeFromField; }
	public void setEncodeFromField(boolean encode) { encodeFromField = encode; }
	public boolean getAllowLocalSMTPSettings() { return allowLocal; }
	public void setAllowLocalSMTPSettings(boolean allow) { allowLocal = allow; }
}
