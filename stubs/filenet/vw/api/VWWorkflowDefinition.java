// Stand-in for the process engine API's workflow: its data fields and steps, and where it is once transferred.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VWWorkflowDefinition {
	private String name;
	private final String description;
	final String roster, log;
	final List<VWFieldDefinition> fields = new ArrayList<VWFieldDefinition>();
	final List<JSONObject> steps;
	int workSpaceId, workClassId;
	String version;

	VWWorkflowDefinition(JSONObject c) {
		name = Region.str(c, "name");
		description = Region.str(c, "description");
		roster = Region.str(c, "roster");
		log = Region.str(c, "log");
		for (JSONObject f : Region.list(c, "fields"))
			fields.add(new VWFieldDefinition(f));
		steps = Region.list(c, "steps");
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
}
