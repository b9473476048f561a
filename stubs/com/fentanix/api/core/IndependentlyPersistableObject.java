// Stand-in for the content engine client API: IndependentlyPersistableObject.
package com.fentanix.api.core;

import com.fentanix.api.action.PendingAction;
import com.fentanix.api.admin.Site;
import com.fentanix.api.constants.RefreshMode;

public interface IndependentlyPersistableObject extends IndependentObject {
	void addPendingAction(PendingAction action);
	PendingAction[] getPendingActions();
	void save(RefreshMode mode);
	void refresh();
	ObjectReference getObjectReference();
	Integer getUpdateSequenceNumber();
	ObjectStore getObjectStore();
	Site get_Site();
	void set_Site(Site site);
}
