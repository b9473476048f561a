/*
 * Tests the in-process host runner through HostClient: the plug-in registration it publishes, a
 * getFnConstants request with and without signing in, and the error JSON for an unknown request.
 * Each test makes its own HostClient, so each has a separate cookie session while the server is
 * shared.
 */
package com.fentanix.acce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class HostRunnerTest {
	@Test
	public void registersThePlugin() throws Exception {
		JSONObject reg = JSONObject.parse(new HostClient().get("/plugins"));
		assertEquals("AccePlugin", reg.get("id"));
		assertNotNull(reg.get("name"));
		assertEquals("5.5.0.0", reg.get("version"));
		assertEquals("AccePlugin.js", reg.get("script"));
		assertEquals("acce", reg.get("dojoModule"));
		assertEquals("accePluginService", ((JSONArray) reg.get("services")).get(0));
		JSONObject layout = (JSONObject) ((JSONArray) reg.get("layouts")).get(0);
		assertEquals("ACCELayout", layout.get("id"));
		assertEquals("acce.widget.layout.ACCEPane", layout.get("layoutClass"));
		JSONObject feature = (JSONObject) ((JSONArray) reg.get("features")).get(0);
		// The expected labels are loaded for the JVM's default locale, so the expected text
		// follows whatever language that locale selects.
		ResourceBundle labels = ResourceBundle.getBundle("com.fentanix.acce.messages.labels", Locale.getDefault());
		assertEquals("acceFeature", feature.get("id"));
		assertEquals(labels.getString("ACCE_FEATURE_NAME"), feature.get("name"));
		assertEquals(labels.getString("ACCE_FEATURE_DESCRIPTION"), feature.get("description"));
		assertEquals(labels.getString("ACCE_FEATURE_TOOLTIP"), feature.get("featureIconTooltipText"));
	}

	@Test
	public void answersARequestAfterSignIn() throws Exception {
		HostClient host = new HostClient();
		host.signIn("alice");
		JSONObject req = host.request("getFnConstants");
		req.put("constant_name", "RefreshMode");
		JSONObject reply = JSONObject.parse(host.post(req));
		// JSON numbers parse to Long, hence 1L and 0L. A size of 2 shows that the reply holds only
		// the two RefreshMode constants.
		assertEquals(1L, reply.get("REFRESH"));
		assertEquals(0L, reply.get("NO_REFRESH"));
		assertEquals(2, reply.size());
	}

	@Test
	public void answersARequestOfASessionWithoutContainers() throws Exception {
		// There is no signIn here: a fresh client with empty cookies still gets the constants.
		HostClient host = new HostClient();
		JSONObject req = host.request("getFnConstants");
		req.put("constant_name", "RefreshMode");
		assertEquals(1L, JSONObject.parse(host.post(req)).get("REFRESH"));
	}

	@Test
	public void answersAnUnknownRequestWithTheErrorJson() throws Exception {
		HostClient host = new HostClient();
		host.signIn("alice");
		JSONObject reply = JSONObject.parse(host.post(host.request("noSuchRequest")));
		// An unknown name comes back as a reply whose hasError is true and which carries an
		// errorCode.
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertNotNull(reply.get("errorCode"));
	}
}
