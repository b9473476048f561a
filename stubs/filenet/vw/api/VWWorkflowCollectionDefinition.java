// Stand-in for the process engine API's workflow collection: the workflows of a workflow definition document.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The document is JSON: {"main": name, "workflows": [{"name", "description", "roster", "log",
 * "fields": [{"name", "type", "array", "canAssign", "description"}],
 * "steps": [{"name", "queue", "participant", "responses", "description", "instructionSheet", "operation"}]}]}.
 */
public class VWWorkflowCollectionDefinition {
	private final List<VWWorkflowDefinition> workflows = new ArrayList<VWWorkflowDefinition>();
	private String main;

	public static VWWorkflowCollectionDefinition read(InputStream in) {
		try {
			JSONObject c = JSONObject.parse(in);
			VWWorkflowCollectionDefinition r = new VWWorkflowCollectionDefinition();
			r.main = Region.str(c, "main");
			for (JSONObject w : Region.list(c, "workflows"))
				r.workflows.add(new VWWorkflowDefinition(w));
			return r;
		} catch (Exception e) {
			throw new VWException("vw.api.VWWorkflowUnreadable", "Not a workflow collection: " + e);
		}
	}

	public VWWorkflowDefinition getMainWorkflow() {
		for (VWWorkflowDefinition w : workflows)
			if (w.getName().equals(main)) return w;
		return workflows.get(0);
	}

	/** Per workflow, what a region would refuse: bad names and rosters, event logs or queues the configuration lacks. */
	public HashMap<String, VWValidationError[]> validate(VWSession session, VWSystemConfiguration conf, String[] unused) {
		HashMap<String, VWValidationError[]> r = new HashMap<String, VWValidationError[]>();
		for (VWWorkflowDefinition w : workflows) {
			List<VWValidationError> l = new ArrayList<VWValidationError>();
			if (!VWFieldType.isValidName(w.getName())) l.add(new VWValidationError(1, w.getName(), "The workflow name is not valid"));
			if (conf.getRosterDefinition(w.roster) == null) l.add(new VWValidationError(2, w.roster, "No such roster"));
			if (conf.getLogDefinition(w.log) == null) l.add(new VWValidationError(3, w.log, "No such event log"));
			for (VWFieldDefinition f : w.fields)
				if (!VWFieldType.isValidName(f.getName())) l.add(new VWValidationError(4, f.getName(), "The field name is not valid"));
			for (JSONObject s : w.steps)
				if (conf.getQueueDefinition(Region.str(s, "queue")) == null) l.add(new VWValidationError(5, Region.str(s, "name"), "No such queue: " + Region.str(s, "queue")));
			r.put(w.getName(), l.toArray(new VWValidationError[l.size()]));
		}
		return r;
	}
}
