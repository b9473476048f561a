// Stand-in for the content engine client API: gives the session of a connection.
package com.fentanix.apiimpl.util;

import com.fentanix.api.core.Connection;
import com.fentanix.apiimpl.core.Session;

public class SessionLocator {
	public static Session getSession(Connection connection) {
		return new Session();
	}
}
