// Stand-in for the content engine client API: the Delete pending action, which removes an object.
package com.fentanix.api.action;

public class Delete extends PendingAction {
}
