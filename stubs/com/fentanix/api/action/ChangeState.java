// Stand-in for the content engine client API: the ChangeState pending action, which moves a document in its lifecycle.
package com.fentanix.api.action;

import com.fentanix.api.constants.LifecycleChangeFlags;

public class ChangeState extends PendingAction {
	public final LifecycleChangeFlags flags;

	public ChangeState(LifecycleChangeFlags flags) {
		this.flags = flags;
	}
}
