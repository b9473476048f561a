// Stand-in for the process engine API's roster element: a work item as its roster's exposed fields show it.
package filenet.vw.api;

import java.util.Date;

public class VWRosterElement extends VWRecord {
	private final String roster, workflowName;

	VWRosterElement(VWWorkObject w, VWTableDefinition def) {
		super(w, def);
		roster = w.roster;
		workflowName = w.workClassName;
	}

	public String getRosterName() { return roster; }
	public String getWorkObjectName() { return workflowName; }
	public String getWorkflowNumber() { return str("F_WorkFlowNumber"); }
	public Date getLaunchDate() { return (Date) get("F_StartTime"); }
	public String getOriginator() { return user("F_Originator"); }
}
