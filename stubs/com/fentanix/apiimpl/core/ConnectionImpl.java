// Stand-in for the content engine client API: a connection, which only keeps its URI; every
// connection reaches the one in-memory engine.
package com.fentanix.apiimpl.core;

import com.fentanix.api.core.Connection;

public class ConnectionImpl implements Connection {
	private final String uri;

	public ConnectionImpl(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}
}
