// Stand-in for the process engine API's queue element: a work item as its queue's exposed fields show it.
package filenet.vw.api;

public class VWQueueElement extends VWRecord {
	private final String queue, workflowName;

	VWQueueElement(VWWorkObject w, VWTableDefinition def) {
		super(w, def);
		queue = w.queue;
		workflowName = w.workClassName;
	}

	public String getQueueName() { return queue; }
	public String getWorkflowName() { return workflowName; }
	public String getWorkObjectName() { return workflowName; }
	public String getWorkFlowNumber() { return str("F_WorkFlowNumber"); }
	public VWParticipant getLockedUserPx() { return px("F_LockUser"); }
	public int getStepDeadlineStatus() { return deadlineStatus(); }
}
