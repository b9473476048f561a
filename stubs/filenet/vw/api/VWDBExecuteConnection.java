// Stand-in for the process engine API's database connection that steps may run statements on.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;

public class VWDBExecuteConnection implements Serializable {
	private String name, dbName, host, user, url;
	String pwd;
	private int type, port;
	private boolean changed;

	public VWDBExecuteConnection() {
	}

	VWDBExecuteConnection(JSONObject c) {
		name = Region.str(c, "name");
		dbName = Region.str(c, "dbName");
		type = Region.num(c, "dbType");
		host = Region.str(c, "host");
		port = Region.num(c, "port");
		user = Region.str(c, "user");
		url = Region.str(c, "url");
		pwd = Region.str(c, "password");
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDbName() { return dbName; }
	public void setDbName(String dbName) { this.dbName = dbName; }
	public int getDbType() { return type; }
	public void setDbType(int type) { this.type = type; }
	public String getDbHostName() { return host; }
	public void setDbHostName(String host) { this.host = host; }
	public int getDbPort() { return port; }
	public void setDbPort(int port) { this.port = port; }
	public String getDbUserId() { return user; }
	public void setDbUserId(String user) { this.user = user; }
	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }
	public void setPWD(String pwd) { this.pwd = pwd; }
	/** Marks the definition as edited. */
	public void setHasChanged(boolean changed) { this.changed = changed; }

	public void copy(VWDBExecuteConnection c) {
		name = c.name;
		dbName = c.dbName;
		type = c.type;
		host = c.host;
		port = c.port;
		user = c.user;
		url = c.url;
		pwd = c.pwd;
		changed = c.changed;
	}
}
