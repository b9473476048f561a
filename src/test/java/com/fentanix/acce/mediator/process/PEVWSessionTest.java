/*
 * Tests the PEVWSession requests of the host runner against region 1 and checks the values found
 * in each JSON reply. One static HostClient is signed in once, and every request is built from it
 * by send. The data, scalar and property helpers then walk the reply's nesting. The host field and
 * the send, data, property and signIn members are package-visible, and PEWorkSearchTest reuses
 * them. signIn must therefore run before any request is sent.
 */
package com.fentanix.acce.mediator.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** PEVWSession requests on region 1 (connection point pecp1) through the host runner, signed in as p8admin. */
public class PEVWSessionTest {
	/**
	 * Stays null until signIn runs; PEWorkSearchTest shares it by calling signIn itself.
	 */
	static HostClient host;

	@BeforeClass
	public static void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
	}

	/** A request naming an apiMethod and its params (JSON with ' for "), on pecp1 unless connPoint is null. */
	static String send(String request, String method, String params, String connPoint) throws Exception {
		JSONObject req = host.request(request);
		// A null connPoint is passed through unchanged so that a test can check the reply to a
		// request with no connection point.
		req.put("connPoint", connPoint);
		JSONObject spec = new JSONObject();
		spec.put("apiMethod", method);
		// Every apostrophe becomes a double quote, so "{'Name':'bob'}" is parsed as
		// {"Name":"bob"}; a value therefore cannot hold a literal apostrophe.
		spec.put("params", JSONObject.parse(params.replace('\'', '"')));
		req.put("SourceSpecification", spec);
		return host.post(req);
	}

	static Object data(String request, String method, String params) throws Exception {
		// Only the top-level "data" member of the reply is kept; the rest of the reply is dropped.
		return JSONObject.parse(send(request, method, params, "pecp1")).get("data");
	}

	private static Object scalar(String method, String params) throws Exception {
		// Used for answers whose data object wraps a second "data" member, so a reply of the form
		// {"data":{"data":2}} yields 2.
		return ((JSONObject) data("PEVWSession", method, params)).get("data");
	}

	static Object property(Object ser, String name) {
		// Expects the serialized shape {"properties":{name:{"value":...}}}; a name that is absent
		// makes the final get throw NullPointerException.
		return ((JSONObject) ((JSONObject) ((JSONObject) ser).get("properties")).get(name)).get("value");
	}

	private static Object property(String method, String params, String name) throws Exception {
		return property(data("PEVWSession", method, params), name);
	}

	private static List<Object> names(Object list) {
		// Keeps list order, so the assertions that compare against Arrays.asList also check the
		// order of the names.
		List<Object> r = new ArrayList<Object>();
		for (Object o : (JSONArray) list)
			r.add(property(o, "Name"));
		return r;
	}

	@Test
	public void systemConfigurationHoldsTheRegionsDefinitions() throws Exception {
		Object conf = data("PEVWSession", "processSystemConfiguration", "{}");
		assertEquals("filenet.vw.api.VWSystemConfiguration", ((JSONObject) conf).get("classId"));
		// The definitions are compared in their reply order, not as sets.
		assertEquals(Arrays.asList("Inbox", "Tracker", "Approvals"), names(property(conf, "QueueDefinitions")));
		assertEquals(Arrays.asList("Finance"), names(property(conf, "AppSpaceDefinitions")));
	}

	@Test
	public void systemAndRegionAdministration() throws Exception {
		assertEquals("P8Admins", property("processSystemAdministration", "{}", "administratorGroup"));
		assertEquals(Arrays.asList("VWDATA_TS", "VWINDEX_TS", "VWBLOB_TS"), property("processRegionAdministration", "{}", "TableSpaceInUse"));
	}

	@Test
	public void namesOfLogsRostersQueuesAndApplicationSpaces() throws Exception {
		assertEquals(Arrays.asList("DefaultEventLog"), property("getEventLogNamesProperty", "{}", "EventLogNames"));
		assertEquals(Arrays.asList("DefaultRoster"), property("getRosterNamesProperty", "{'ignoreSecurity':false}", "RosterNames"));
		assertEquals(Arrays.asList("Approvals"), property("getQueueNamesProperty", "{'queueFetchFlag':1}", "QueueNames"));
		assertEquals(Arrays.asList("Finance"), property("getApplicationSpaceNamesProperty", "{'ignoreSecurity':true}", "AppSpaceNames"));
	}

	@Test
	public void oneQueueRosterLogAndApplicationSpace() throws Exception {
		// JSON numbers come back as Long, so the expected values are written as 2L, 3L and so on.
		assertEquals(2L, property("getQueue", "{'QueueName':'Approvals'}", "Count"));
		assertEquals("Expenses to approve", property("getQueueDefinition", "{'QueueName':'Approvals'}", "Description"));
		assertEquals(3L, property("getRoster", "{'RosterName':'DefaultRoster'}", "Count"));
		assertEquals("DefaultRoster", property("getRosterDefinition", "{'RosterName':'DefaultRoster'}", "Name"));
		// LogDefinition is itself a serialized object, so property is applied a second time to
		// reach its Name.
		assertEquals("DefaultEventLog", property(property("getEventLog", "{'EventLogName':'DefaultEventLog'}", "LogDefinition"), "Name"));
		assertEquals("DefaultEventLog", property("getEventLogDefinition", "{'EventLogName':'DefaultEventLog'}", "Name"));
		assertEquals(Arrays.asList("Approver"), names(property("getApplicationSpaceDefinition", "{'AppName':'Finance'}", "RoleDefinitions")));
	}

	@Test
	public void exposedFieldsWithAndWithoutSystemFields() throws Exception {
		assertEquals(Arrays.asList("Amount", "Customer"), names(property("getExposedFields", "{'includeSystemFields':false}", "ExposedFieldDefinitions")));
		// Only membership is checked, because the system fields added with includeSystemFields
		// true are not listed in full.
		assertTrue(names(property("getExposedFields", "{'includeSystemFields':true}", "ExposedFieldDefinitions")).contains("F_WobNum"));
	}

	@Test
	public void workBasketsOfAllQueues() throws Exception {
		assertEquals(Arrays.asList("Open"), names(property("getWorkBasketDefinitions", "{}", "InBasketDefinitions")));
	}

	@Test
	public void databaseTypeAndPrivileges() throws Exception {
		assertEquals(2L, scalar("getPEDatabaseType", "{}"));
		assertEquals(3L, scalar("getPEUserPrivileges", "{}"));
	}

	@Test
	public void userAndClassLookups() throws Exception {
		// A round trip: the name bob maps to id 3, and id 3, passed as the string '3', maps back
		// to bob.
		assertEquals(3L, scalar("getPEUserNameToId", "{'Name':'bob'}"));
		assertEquals("bob", scalar("getPEIdToUserName", "{'Id':'3'}"));
		assertEquals("Bob Baker", property("getPEIdToUserNamePx", "{'Id':'3'}", "DisplayName"));
		assertEquals(3L, scalar("getPEClassNameToId", "{'Name':'Approvals','IsQueueType':true}"));
		assertEquals("Expense", scalar("getPEIdToClassName", "{'Id':'1','IsQueueType':false}"));
	}

	@Test
	public void outOfOfficeProxyIsSetAndCleared() throws Exception {
		// The reply is compared as raw text, so any change in its formatting fails the test even
		// when its content is the same.
		String ok = "[{\"status\":\"success\"}]";
		assertEquals(ok, send("PEVWSession", "processOutOfOffice", "{'outOfOfficeName':'alice','assigneeName':'bob','assigneeDomain':'o=acme,c=us'}", "pecp1"));
		assertEquals("bob", property("getProcessUserInfo", "{'UserName':'alice'}", "ProxyUserName"));
		// Sending the request again without an assignee clears the proxy, and the following lookup
		// then reads a null ProxyUserName.
		assertEquals(ok, send("PEVWSession", "processOutOfOffice", "{'outOfOfficeName':'alice'}", "pecp1"));
		assertEquals(null, property("getProcessUserInfo", "{'UserName':'alice'}", "ProxyUserName"));
	}

	@Test
	public void recoverUsersReleasesTheirLocks() throws Exception {
		VWSession s = host.peSession("pecp1");
		// The first item of the Approvals queue is fetched and locked directly through the VW API,
		// so the recover request has a real lock to release.
		VWWorkObject w = (VWWorkObject) s.getQueue("Approvals").createQuery(null, null, null, 0, null, null, 1).next();
		w.doLock(true);
		// Recovers one real user and one unknown user, and expects one reply entry per user in the
		// order given.
		JSONArray r = JSONArray.parse(send("PEVWSession", "processRecoverUsers", "{'userArray':['p8admin','nobody'],'queueArray':['Approvals']}", "pecp1"));
		assertEquals("success", ((JSONObject) r.get(0)).get("status"));
		assertEquals("cannot recover user : nobody", ((JSONObject) r.get(1)).get("errorData"));
		// fetchLockedStatus reads the status again, so the 0 shows the lock was released on the
		// server by the recover request.
		assertEquals(0, w.fetchLockedStatus());
	}

	@Test
	public void validatesNames() throws Exception {
		assertEquals(true, scalar("isValidName", "{'Name':'Good_Name'}"));
		assertEquals(false, scalar("isValidParameterName", "{'Name':'a-b'}"));
	}

	@Test
	public void requestsWithoutConnPointAnswerTheErrorJson() throws Exception {
		// Both request names must answer the same missing-connection-point error.
		for (String[] call : new String[][] { { "PEVWSession", "getPEDatabaseType" }, { "PE_AdHocAPICall", "getProcessWorkObjectUsingRoster" } }) {
			JSONObject reply = JSONObject.parse(send(call[0], call[1], "{}", null));
			assertEquals(Boolean.TRUE, reply.get("hasError"));
			assertEquals("Invalid PE connection point name: null", reply.get("errorData"));
		}
	}

	@Test
	public void recoverWithoutUsersAndOutOfOfficeForAnUnknownUserFail() throws Exception {
		// An empty userArray still answers an array, whose first entry carries the error text.
		String none = send("PEVWSession", "processRecoverUsers", "{'userArray':[],'queueArray':['Approvals']}", "pecp1");
		assertEquals("Users list is empty or null.", ((JSONObject) JSONArray.parse(none).get(0)).get("errorData"));
		String unknown = send("PEVWSession", "processOutOfOffice", "{'outOfOfficeName':'nobody','assigneeName':'bob'}", "pecp1");
		assertEquals("failure", ((JSONObject) JSONArray.parse(unknown).get(0)).get("status"));
	}
}
