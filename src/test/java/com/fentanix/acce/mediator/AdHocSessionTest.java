/*
 * Sends adHocAPICall requests about the session, the server and JVM settings, and holds the static
 * helpers that AdHocObjectStoreTest imports. call wraps a method name and params into a
 * SourceSpecification and posts it with the shared host; reply parses the answer, data takes its
 * data field, and id looks an object up by class and name. signIn must run first, since every
 * helper goes through host.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONObject;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;

/** adHocAPICall requests about the session, the server and the plug-in's settings, through the host runner. */
public class AdHocSessionTest {
	/**
	 * Shared by this class and by AdHocObjectStoreTest's helpers; each signIn replaces it.
	 */
	static HostClient host;

	@BeforeClass
	public static void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
	}

	/** An adHocAPICall of apiMethod with params (JSON with ' for "), answered as text. */
	static String call(String method, String params) throws Exception {
		JSONObject req = host.request("adHocAPICall");
		JSONObject spec = new JSONObject();
		spec.put("apiMethod", method);
		// Swaps every ' for " before parsing, so params can be written in Java strings without
		// escapes; a value can therefore hold no quote of its own.
		spec.put("params", JSONObject.parse(params.replace('\'', '"')));
		req.put("SourceSpecification", spec);
		return host.post(req);
	}

	static JSONObject reply(String method, String params) throws Exception {
		return JSONObject.parse(call(method, params));
	}

	static Object data(String method, String params) throws Exception {
		return reply(method, params).get("data");
	}

	/** The id of the stored object of the class that ident names, as fetchInstance gives it (in the object store osId, or the domain when null). */
	static String id(String cls, String ident, String osId) throws Exception {
		// JSONObject is a map, so this is null when the fetched JSON has no objectId, which
		// AdHocObjectStoreTest uses to check that an object is absent.
		return (String) host.fetch(cls, ident, osId).get("objectId");
	}

	@Test
	public void sessionInfoAndKeepAlive() throws Exception {
		JSONObject info = reply("SessionInfo", "{}");
		// The runner's sessions never expire, so the session is set to 15 minutes.
		assertEquals(900L, info.get("sessionTimeOutInterval"));
		assertEquals("http", info.get("schema"));
		// JSON numbers parse as Long, hence the cast of the int port.
		assertEquals((long) URI.create(host.base).getPort(), info.get("port"));
		assertEquals("", info.get("rootcontext"));
		assertEquals("success", data("keepAlive", "{}"));
	}

	@Test
	public void serverInfo() throws Exception {
		JSONObject info = reply("getServerInfo", "{}");
		assertTrue(((String) info.get("serverInfo")).startsWith("jetty/"));
		// Null when the app environment variable is unset, and the reply must then lack
		// applicationName too.
		assertEquals(System.getenv("app"), info.get("applicationName"));
	}

	@Test
	public void pluginModeAndJVMParameters() throws Exception {
		// Set with spaces around it; the reply gives it trimmed.
		System.setProperty("com.fentanix.acce.pluginMode", " standalone ");
		System.setProperty("restrictedGroups", "Auditors");
		System.setProperty("com.ibm.bpm.acce.disableLR", "TRUE");
		try {
			assertEquals("standalone", reply("getPluginMode", "{}").get("pluginMode"));
			JSONObject jvm = reply("getJVMParameters", "{}");
			assertEquals("Auditors", jvm.get("restrictedGroups"));
			// The plug-in reads these properties from this JVM: TRUE comes back lowercased, and
			// the unset disableRS reads as false.
			assertEquals("true", jvm.get("com.ibm.bpm.acce.disableLR"));
			assertEquals("false", jvm.get("com.ibm.bpm.acce.disableRS"));
		} finally {
			System.clearProperty("com.fentanix.acce.pluginMode");
			System.clearProperty("restrictedGroups");
			System.clearProperty("com.ibm.bpm.acce.disableLR");
		}
	}

	@Test
	public void validatesConnectionPointNames() throws Exception {
		assertEquals("success", data("validateConnectionPointName", "{'name':'pecp1'}"));
		// A name that starts with a digit and holds a space fails.
		assertEquals("failure", data("validateConnectionPointName", "{'name':'1 point'}"));
	}

	@Test
	public void demoAndUnknownMethodsAnswerTheirErrors() throws Exception {
		JSONObject demo = reply("somemethod", "{}"), unknown = reply("noSuchMethod", "{}");
		assertEquals(Boolean.TRUE, demo.get("hasError"));
		assertEquals("demo method got invoked.", demo.get("errorData"));
		assertEquals(Boolean.TRUE, unknown.get("hasError"));
		assertEquals("not implemented method : noSuchMethod", unknown.get("errorData"));
	}
}
