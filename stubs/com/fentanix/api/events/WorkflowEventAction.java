// Stand-in for the content engine client API: WorkflowEventAction.
package com.fentanix.api.events;

public interface WorkflowEventAction extends EventAction {
}
