// Stand-in for the content engine client API: the Freeze pending action, which makes a version's properties read-only.
package com.fentanix.api.action;

public class Freeze extends PendingAction {
}
