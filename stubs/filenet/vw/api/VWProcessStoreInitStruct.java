// Stand-in for the process engine API's settings of a new isolated region, which commit creates.
package filenet.vw.api;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class VWProcessStoreInitStruct {
	private final JSONObject content = new JSONObject(), admin = new JSONObject(), rdb = new JSONObject();
	private final JSONArray spaces = new JSONArray();
	private int number;

	public VWProcessStoreInitStruct() {
		content.put("administration", admin);
		content.put("tableSpaces", spaces);
		admin.put("rdbObjects", rdb);
	}

	public void setConnectionPointName(String name) { content.put("connectionPoint", name); }
	public void setRegionDisplayName(String name) { content.put("name", name); }
	public void setIsolatedRegionNumber(int number) { this.number = number; }
	public void setEnableRegionForBackup(boolean backup) { content.put("backup", backup); }
	public void setDateTimeMask(String mask) { admin.put("dateTimeMask", mask); }
	public void setDefaultLocale(String locale) { admin.put("defaultLocale", locale); }
	public void setSysAdminGroupName(String group) { admin.put("administratorGroup", group); }
	public void setSysConfigGroupName(String group) { admin.put("configurationGroup", group); }
	public void setProcessStoreDataTableSpace(String location) { rdb.put("pe_data", location); }
	public void setProcessStoreIndexTableSpace(String location) { rdb.put("pe_index", location); }
	public void setProcessStoreBlobTableSpace(String location) { rdb.put("pe_blob", location); }
	public void setRegionDataTableSpace(String type, String table, String index, String location) { space("pe_data", type, table, index, location); }
	public void setRegionIndexTableSpace(String type, String table, String index, String location) { space("pe_index", type, table, index, location); }
	public void setRegionBlobTableSpace(String type, String table, String index, String location) { space("pe_blob", type, table, index, location); }

	private void space(String root, String type, String table, String index, String location) {
		JSONObject s = new JSONObject();
		s.put("root", root);
		s.put("type", type);
		s.put("table", table);
		s.put("index", index);
		s.put("location", location);
		spaces.add(s);
	}

	/** Creates the region, with no definitions and no work. */
	public void commit(String adminUser, String adminPassword, String dbPassword, String ceUri) {
		Region.put(new Region(number, content));
	}
}
