// Stand-in for the content engine client API: ObjectStore.
package com.fentanix.api.core;

import com.fentanix.api.admin.AddOn;
import com.fentanix.api.collection.EventActionSet;
import com.fentanix.api.collection.IdList;
import com.fentanix.api.collection.IndexAreaSet;
import com.fentanix.api.collection.StorageAreaSet;
import com.fentanix.api.collection.WorkflowDefinitionSet;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;

public interface ObjectStore extends IndependentlyPersistableObject, InstantiatingScope {
	IndependentObject fetchObject(String classId, Id objectId, PropertyFilter filter);
	IndependentObject getObject(String classId, Id objectId);
	IdList determinePrerequisiteAddOnIds(Id addOnId);
	void installAddOn(AddOn addOn);
	boolean isAddOnInstalled(Id addOnId);
	EventActionSet get_EventActions();
	IndexAreaSet get_IndexAreas();
	StorageAreaSet get_StorageAreas();
	Boolean get_TextSearchEnabled();
	WorkflowDefinitionSet get_WorkflowDefinitions();
}
