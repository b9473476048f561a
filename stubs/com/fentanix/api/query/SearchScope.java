// Stand-in for the content engine client API: SearchScope, runs queries over one object store.
package com.fentanix.api.query;

import com.fentanix.api.collection.IndependentObjectSet;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.apiimpl.core.ObjectStoreImpl;
import com.fentanix.apiimpl.core.Session;

public class SearchScope {
	private final ObjectStore objectStore;

	public SearchScope(ObjectStore objectStore) {
		this.objectStore = objectStore;
	}

	public IndependentObjectSet fetchObjects(SearchSQL sql, Integer pageSize, PropertyFilter filter, Boolean continuable) {
		ObjectStoreImpl[] stores = { (ObjectStoreImpl) objectStore };
		return (IndependentObjectSet) Session.search(stores, null, sql.toString(), filter, pageSize, Boolean.TRUE.equals(continuable), null, false);
	}
}
