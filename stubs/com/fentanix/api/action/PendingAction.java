// Stand-in for the content engine client API: PendingAction, a change that an object's next save
// makes (the engine carries them out in the order they were added).
package com.fentanix.api.action;

public abstract class PendingAction {
	/** The action's name in engine-object JSON, e.g. CreateAction. */
	public String toString() {
		return getClass().getSimpleName() + "Action";
	}
}
