// Stand-in for the process engine API's region administration: the region's table spaces, backup flag and lock.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VWRegionAdministration implements Serializable {
	transient Region region;
	private final int number;
	private boolean backup;
	private final List<VWRDBObjectDefinition> rdb = new ArrayList<VWRDBObjectDefinition>();

	VWRegionAdministration(int number, boolean backup, List<JSONObject> spaces) {
		this.number = number;
		this.backup = backup;
		for (JSONObject t : spaces)
			createRDBObjectDefinition(Region.str(t, "root"), Region.str(t, "type"), Region.str(t, "table"), Region.str(t, "index"), Region.str(t, "location"));
	}

	/** The table spaces the region's definitions name, each once. */
	public String[] getTableSpacesInUse() {
		List<String> l = new ArrayList<String>();
		for (VWRDBObjectDefinition d : rdb)
			if (d.getLocation() != null && d.getLocation().length() > 0 && !l.contains(d.getLocation())) l.add(d.getLocation());
		return l.toArray(new String[l.size()]);
	}

	public boolean isRegionLocked() { return region.locked; }
	/** Takes effect at once, without a commit. */
	public void lockRegion(boolean lock) { region.locked = lock; }
	public boolean isRegionBackupEnabled() { return backup; }
	public void setRegionBackupEnabled(boolean backup) { this.backup = backup; }
	public VWRDBObjectDefinition[] getRDBObjectDefinitions() { return rdb.toArray(new VWRDBObjectDefinition[0]); }
	public void deleteRDBObjectDefinition(VWRDBObjectDefinition def) { rdb.remove(def); }

	public VWRDBObjectDefinition createRDBObjectDefinition(String root, String type, String table, String index, String location) {
		VWRDBObjectDefinition d = new VWRDBObjectDefinition(root, type, number, table, index, location);
		rdb.add(d);
		return d;
	}

	public void commit() {
		synchronized (region) {
			region.regionAdmin = Region.copy(this);
		}
	}
}
