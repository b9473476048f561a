// Stand-in for the content engine client API: WorkflowDefinitionSet.
package com.fentanix.api.collection;

public interface WorkflowDefinitionSet extends EngineSet {
}
