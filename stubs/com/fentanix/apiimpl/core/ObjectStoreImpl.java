// Stand-in for the content engine client API: an object store, a stored object of the domain that
// holds objects of its own. It is a class (the code casts to it), so its getters are written out;
// each reads its property like the getters of every other object.
package com.fentanix.apiimpl.core;

import com.fentanix.api.admin.Site;
import com.fentanix.api.collection.EventActionSet;
import com.fentanix.api.collection.IndexAreaSet;
import com.fentanix.api.collection.StorageAreaSet;
import com.fentanix.api.collection.WorkflowDefinitionSet;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.Id;

public class ObjectStoreImpl extends EngineObjectImpl implements ObjectStore {
	ObjectStoreImpl(String className, Id scope) {
		super(className, scope);
	}

	public Id get_Id() {
		return (Id) value("Id");
	}

	public String get_Name() {
		return (String) value("Name");
	}

	public String get_DisplayName() {
		return (String) value("DisplayName");
	}

	public Site get_Site() {
		return (Site) value("Site");
	}

	public void set_Site(Site site) {
		set("Site", site);
	}

	public EventActionSet get_EventActions() {
		return (EventActionSet) value("EventActions");
	}

	public IndexAreaSet get_IndexAreas() {
		return (IndexAreaSet) value("IndexAreas");
	}

	public StorageAreaSet get_StorageAreas() {
		return (StorageAreaSet) value("StorageAreas");
	}

	public Boolean get_TextSearchEnabled() {
		return (Boolean) value("TextSearchEnabled");
	}

	public WorkflowDefinitionSet get_WorkflowDefinitions() {
		return (WorkflowDefinitionSet) value("WorkflowDefinitions");
	}
}
