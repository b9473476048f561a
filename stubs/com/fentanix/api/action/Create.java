// Stand-in for the content engine client API: the Create pending action, which stores a new object
// (of another class or with another id when they are given).
package com.fentanix.api.action;

import com.fentanix.api.constants.ReservationType;
import com.fentanix.api.util.Id;

public class Create extends PendingAction {
	public final String classId, objectId;

	public Create(String classId, String objectId, Boolean autoUniqueName, ReservationType reservationType, Boolean defineSecurityParentage, Id versionSeriesId) {
		this.classId = classId;
		this.objectId = objectId;
	}
}
