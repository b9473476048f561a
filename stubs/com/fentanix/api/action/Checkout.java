// Stand-in for the content engine client API: the Checkout pending action, which makes a reservation of the current version.
package com.fentanix.api.action;

import com.fentanix.api.constants.ReservationType;
import com.fentanix.api.property.Properties;

public class Checkout extends PendingAction {
	public final String reservationId, reservationClass;

	public Checkout(String reservationId, ReservationType type, String reservationClass, Properties reservationProperties) {
		this.reservationId = reservationId;
		this.reservationClass = reservationClass;
	}
}
