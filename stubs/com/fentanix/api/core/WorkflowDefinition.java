// Stand-in for the content engine client API: WorkflowDefinition.
package com.fentanix.api.core;

public interface WorkflowDefinition extends Document {
	String get_VWVersion();
	void set_VWVersion(String version);
}
