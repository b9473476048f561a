// Stand-in for the content engine client API: CmDatabaseConnection.
package com.fentanix.api.admin;

import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmDatabaseConnection extends IndependentlyPersistableObject {
	ObjectStoreSet get_ObjectStores();
}
