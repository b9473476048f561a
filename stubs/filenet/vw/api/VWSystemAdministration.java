// Stand-in for the process engine API's system administration of a region: a fetched copy of its settings, written back by commit.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VWSystemAdministration implements Serializable {
	transient Region region;
	private int flags, notificationFlags, rulesPort, componentPort;
	private Locale defaultLocale;
	private String dateTimeMask, customDirectory, adminGroup, configGroup, poBrokerUrl, poListenerUrl, rulesHost, componentHost;
	private final List<VWRDBObjectDefinition> rdb = new ArrayList<VWRDBObjectDefinition>();
	private final List<VWLanguagePack> languagePacks = new ArrayList<VWLanguagePack>();
	private final List<VWDBExecuteConnection> connections = new ArrayList<VWDBExecuteConnection>();
	private final List<VWServerInstanceSettings> servers = new ArrayList<VWServerInstanceSettings>();
	private final VWNotificationSettings notification;
	private VWAttributeInfo attributeInfo;

	VWSystemAdministration(JSONObject c) {
		flags = Region.num(c, "systemFlags");
		defaultLocale = Region.locale(Region.str(c, "defaultLocale"));
		dateTimeMask = Region.str(c, "dateTimeMask");
		customDirectory = Region.str(c, "customFileBaseDirectory");
		adminGroup = Region.str(c, "administratorGroup");
		configGroup = Region.str(c, "configurationGroup");
		poBrokerUrl = Region.str(c, "poBrokerServletUrl");
		poListenerUrl = Region.str(c, "poPublicListenerUrl");
		JSONObject r = Region.obj(c, "rdbObjects");
		for (Object k : r.keySet())
			setRDBObjectLocation((String) k, (String) r.get(k));
		for (JSONObject p : Region.list(c, "languagePacks"))
			languagePacks.add(new VWLanguagePack(p));
		for (JSONObject d : Region.list(c, "dbExecuteConnections"))
			connections.add(new VWDBExecuteConnection(d));
		notification = new VWNotificationSettings(Region.obj(c, "notification"));
		notificationFlags = Region.num(c, "defaultUserNotificationFlags");
		rulesHost = Region.str(Region.obj(c, "rulesListener"), "host");
		rulesPort = Region.num(Region.obj(c, "rulesListener"), "port");
		componentHost = Region.str(Region.obj(c, "componentManager"), "host");
		componentPort = Region.num(Region.obj(c, "componentManager"), "port");
		for (JSONObject s : Region.list(c, "serverInstances"))
			servers.add(new VWServerInstanceSettings(s));
		attributeInfo = Region.attributes(Region.obj(c, "modelAttributes"));
	}

	public int getSystemWideFlags() { return flags; }
	public void setSystemFlags(int flags) { this.flags = flags; }
	public Locale getDefaultLocale() { return defaultLocale; }
	public void setDefaultLocale(Locale locale) { defaultLocale = locale; }
	public String getDateTimeMask() { return dateTimeMask; }
	public void setDateTimeMask(String mask) { dateTimeMask = mask; }
	public String getCustomFileBaseDirectory() { return customDirectory; }
	public void setCustomFileBaseDirectory(String dir) { customDirectory = dir; }
	public String getAdministratorGroupName() { return adminGroup; }
	public void setAdministratorGroupName(String group) { adminGroup = group; }
	public String getConfigurationGroupName() { return configGroup; }
	public void setConfigurationGroupName(String group) { configGroup = group; }
	public String getPOBrokerServletUrl() { return poBrokerUrl; }
	public void setPOBrokerServletUrl(String url) { poBrokerUrl = url; }
	public String getPOPublicListenerUrl() { return poListenerUrl; }
	public void setPOPublicListenerUrl(String url) { poListenerUrl = url; }
	public int getDefaultUserNotificationFlags() { return notificationFlags; }
	public void setDefaultUserNotificationFlags(int flags) { notificationFlags = flags; }
	public String getRulesListenerHostName() { return rulesHost; }
	public void setRulesListenerHostName(String host) { rulesHost = host; }
	public int getRulesListenerPort() { return rulesPort; }
	public void setRulesListenerPort(int port) { rulesPort = port; }
	public String getComponentMgrListenerHostName() { return componentHost; }
	public void setComponentMgrListenerHostName(String host) { componentHost = host; }
	public int getComponentMgrListenerPort() { return componentPort; }
	public void setComponentMgrListenerPort(int port) { componentPort = port; }
	public VWAttributeInfo getAttributeInfo() { return attributeInfo; }
	public void setAttributeInfo(VWAttributeInfo info) { attributeInfo = info; }
	public VWNotificationSettings getNotificationSettings() { return notification; }
	public VWRDBObjectDefinition[] getRDBObjectDefinitions() { return rdb.toArray(new VWRDBObjectDefinition[0]); }
	public VWLanguagePack[] getLanguagePacks() { return languagePacks.toArray(new VWLanguagePack[0]); }
	public void deleteLanguagePack(VWLanguagePack pack) { languagePacks.remove(pack); }
	public VWDBExecuteConnection[] getDBExecutionConnections() { return connections.toArray(new VWDBExecuteConnection[0]); }
	public void deleteDBExecutionConnection(VWDBExecuteConnection c) { connections.remove(c); }
	public VWServerInstanceSettings[] getServerInstanceSettingsItems() { return servers.toArray(new VWServerInstanceSettings[0]); }

	/** Sets where the system's tables of one kind (pe_data, pe_index or pe_blob) are kept. */
	public void setRDBObjectLocation(String root, String location) {
		for (VWRDBObjectDefinition d : rdb)
			if (d.getObjectRoot().equals(root)) {
				d.setLocation(location);
				return;
			}
		rdb.add(new VWRDBObjectDefinition(root, null, 0, null, null, location));
	}

	public VWLanguagePack createLanguagePack(Locale locale) {
		VWLanguagePack p = new VWLanguagePack(locale.toString());
		languagePacks.add(p);
		return p;
	}

	public VWDBExecuteConnection getDBExecutionConnection(String name) {
		for (VWDBExecuteConnection c : connections)
			if (c.getName().equals(name)) return c;
		return null;
	}

	public VWDBExecuteConnection createDBExecutionConnection(String name) {
		VWDBExecuteConnection c = new VWDBExecuteConnection();
		c.setName(name);
		connections.add(c);
		return c;
	}

	public VWServerInstanceSettings getServerInstanceSettingsItem(String name) {
		for (VWServerInstanceSettings s : servers)
			if (s.getInstanceName().equals(name)) return s;
		return null;
	}

	public VWServerInstanceSettings getDefaultServerInstanceSettingsItem() {
		for (VWServerInstanceSettings s : servers)
			if (s.isDefault()) return s;
		return null;
	}

	/**
	 * Opens a JDBC connection with the definition's URL, user and password when a driver takes the URL; without one, checks
	 * what it can: a jdbc URL, a user and a password.
	 */
	public boolean verifyDBConnection(VWDBExecuteConnection c) {
		try {
			DriverManager.getDriver(c.getURL());
		} catch (Exception e) {
			// With no local JDBC driver that accepts the URL, this stub makes no connection and
			// reports true as soon as the URL starts with "jdbc:", a user is set and the password
			// is not empty, whereas the process engine tests a real connection to the database.
			return c.getURL() != null && c.getURL().startsWith("jdbc:") && c.getDbUserId() != null && c.pwd != null && c.pwd.length() > 0;
		}
		try {
			DriverManager.getConnection(c.getURL(), c.getDbUserId(), c.pwd).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the region anew: no definitions, no work, no events. */
	public void initializeRegion() {
		// This stub leaves the region with an empty configuration, whereas initializing a real
		// region also sets up its default system queues, roster and event log.
		synchronized (region) {
			region.config = new VWSystemConfiguration(new JSONObject());
			region.work.clear();
			region.logs.clear();
		}
	}

	public void removeRegion() { Region.remove(region.number); }

	/** Drops the region's database: its table spaces, with its definitions, work and events. */
	public void removeWorkflowDatabase() {
		synchronized (region) {
			region.regionAdmin = new VWRegionAdministration(region.number, false, new ArrayList<JSONObject>());
			initializeRegion();
		}
	}

	public void commit() {
		synchronized (region) {
			region.admin = Region.copy(this);
		}
	}
}
