// Stand-in for the document-management host's serviceability logger: its static calls written to
// a java.util.logging logger named after the calling class.
package com.ibm.ecm.serviceability;

import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

public class Logger {
	private static void log(Level level, Object caller, String method, String msg, Throwable t) {
		String name = caller instanceof Class ? ((Class<?>) caller).getName() : caller == null ? "acce" : caller.getClass().getName();
		java.util.logging.Logger.getLogger(name).logp(level, name, method, msg, t);
	}

	public static void logEntry(Object caller, String method, HttpSession session) {
		log(Level.FINER, caller, method, "ENTRY", null);
	}

	public static void logEntry(Object caller, String method, HttpSession session, String msg) {
		log(Level.FINER, caller, method, "ENTRY " + msg, null);
	}

	public static void logExit(Object caller, String method, HttpSession session) {
		log(Level.FINER, caller, method, "RETURN", null);
	}

	public static void logExit(Object caller, String method, HttpSession session, String msg) {
		log(Level.FINER, caller, method, "RETURN " + msg, null);
	}

	public static void logError(Object caller, String method, HttpSession session, String msg) {
		log(Level.SEVERE, caller, method, msg, null);
	}

	public static void logError(Object caller, String method, String msg, Throwable t) {
		log(Level.SEVERE, caller, method, msg, t);
	}

	public static void logError(Object caller, String method, ServletRequest request, String msg, Throwable t) {
		log(Level.SEVERE, caller, method, msg, t);
	}

	public static void logWarning(Object caller, String method, HttpSession session, String msg) {
		log(Level.WARNING, caller, method, msg, null);
	}

	public static void logWarning(Object caller, String method, String msg, Throwable t) {
		log(Level.WARNING, caller, method, msg, t);
	}

	public static void logInfo(Object caller, String method, HttpSession session, String msg) {
		log(Level.INFO, caller, method, msg, null);
	}

	public static void logDebug(Object caller, String method, HttpSession session, String msg) {
		log(Level.FINE, caller, method, msg, null);
	}
}
