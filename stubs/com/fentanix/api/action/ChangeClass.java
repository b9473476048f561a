// Stand-in for the content engine client API: the ChangeClass pending action, which moves an object to another class.
package com.fentanix.api.action;

public class ChangeClass extends PendingAction {
	public final String newClass;

	public ChangeClass(String newClass) {
		this.newClass = newClass;
	}
}
