// Stand-in for the document-management host's container connection: what the host keeps per
// signed-in user in the session's "containers" table, here only the user's JAAS subject.
package com.ibm.ecm.util;

import javax.security.auth.Subject;

public class ContainerConnection {
	private final Subject subject;

	public ContainerConnection(Subject subject) {
		this.subject = subject;
	}

	public Subject getSubject() {
		return subject;
	}
}
