// Stand-in for the content engine client API: the DemoteVersion pending action, which makes a major version minor.
package com.fentanix.api.action;

public class DemoteVersion extends PendingAction {
}
