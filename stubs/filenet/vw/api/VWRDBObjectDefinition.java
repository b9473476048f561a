// Stand-in for the process engine API's database object definition: where a region's tables of a kind are kept.
package filenet.vw.api;

import java.io.Serializable;

public class VWRDBObjectDefinition implements Serializable {
	private String root, type, table, index, location;
	private final int region;

	VWRDBObjectDefinition(String root, String type, int region, String table, String index, String location) {
		this.root = root;
		this.type = type;
		this.region = region;
		this.table = table;
		this.index = index;
		this.location = location;
	}

	/** pe_data, pe_index or pe_blob. */
	public String getObjectRoot() { return root; }
	public void setObjectRoot(String root) { this.root = root; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public int getIsolatedRegionNumber() { return region; }
	public String getLogicalTableName() { return table; }
	public void setLogicalTableName(String table) { this.table = table; }
	public String getLogicalIndexName() { return index; }
	public void setLogicalIndexName(String index) { this.index = index; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
}
