// Stand-in for the content engine client API: the Checkin pending action, which makes a reservation the current version.
package com.fentanix.api.action;

public class Checkin extends PendingAction {
	public final boolean minorVersion;

	public Checkin(Boolean autoClassify, Boolean checkinMinorVersion) {
		minorVersion = Boolean.TRUE.equals(checkinMinorVersion);
	}
}
