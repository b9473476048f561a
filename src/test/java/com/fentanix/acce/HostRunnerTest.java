package com.fentanix.acce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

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
		assertEquals("ACCELayout", ((JSONObject) ((JSONArray) reg.get("layouts")).get(0)).get("id"));
		assertEquals("acceFeature", ((JSONObject) ((JSONArray) reg.get("features")).get(0)).get("id"));
	}

	@Test
	public void answersARequestAfterSignIn() throws Exception {
		HostClient host = new HostClient();
		host.signIn("alice");
		JSONObject req = host.request("getFnConstants");
		req.put("constant_name", "RefreshMode");
		JSONObject reply = JSONObject.parse(host.post(req));
		assertNull(reply.get("hasError"));
		// The constants by field, or by int code when the class maps codes to instances.
		assertTrue(reply.containsKey("REFRESH") || reply.containsKey("REFRESH_AS_INT"));
	}

	@Test
	public void answersAnUnknownRequestWithTheErrorJson() throws Exception {
		HostClient host = new HostClient();
		host.signIn("alice");
		JSONObject reply = JSONObject.parse(host.post(host.request("noSuchRequest")));
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertNotNull(reply.get("errorCode"));
	}
}
