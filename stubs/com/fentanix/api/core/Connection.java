// Stand-in for the content engine client API: Connection.
package com.fentanix.api.core;

public interface Connection {
	String getURI();
}
