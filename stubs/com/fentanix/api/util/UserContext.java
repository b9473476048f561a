// Stand-in for the content engine client API: UserContext, the calling thread's locale, and the
// JAAS subject engine calls run as.
package com.fentanix.api.util;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

import javax.security.auth.Subject;

public class UserContext {
	private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);

	private Locale locale = Locale.getDefault();

	public static UserContext get() {
		return CURRENT.get();
	}

	public static void set(UserContext uc) {
		CURRENT.set(uc);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** Runs the action as the subject, so that Subject.getSubject(AccessController.getContext()) gives it. */
	public static Object doAs(Subject subject, PrivilegedExceptionAction action) throws Exception {
		try {
			return Subject.doAs(subject, action);
		} catch (PrivilegedActionException e) {
			throw e.getException();
		}
	}

	/** The name of the current subject's first principal, or p8admin when no subject is set. */
	public static String getCurrentUser() {
		Subject s = Subject.getSubject(AccessController.getContext());
		return s == null || s.getPrincipals().isEmpty() ? "p8admin" : s.getPrincipals().iterator().next().getName();
	}
}
