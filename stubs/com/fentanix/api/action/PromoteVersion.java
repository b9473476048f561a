// Stand-in for the content engine client API: the PromoteVersion pending action, which makes a minor version major.
package com.fentanix.api.action;

public class PromoteVersion extends PendingAction {
}
