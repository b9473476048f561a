/*
 * Posts adHocAPICall jobs about subscriptions, workflow definitions and code modules on OS1 and
 * checks their replies field by field. call puts apiMethod and params into an OrderedJSONObject
 * SourceSpecification and parses the host's reply; params adds OS1's id and name-value pairs, and
 * names pulls the Name of each entry of a reply list so event and definition lists compare as
 * plain lists. signIn must run first, since id and params both read os.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** adHocAPICall jobs of subscriptions (their events and editor data), workflow definitions and code modules, on OS1's starting content. */
public class AdHocSubscriptionWorkflowTest {
	/**
	 * A host of its own, separate from AdHocSessionTest's shared one.
	 */
	private static HostClient host;
	private static String os;

	@BeforeClass
	public static void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
		// os is still null here, so the object store is looked up in the domain; every later id
		// call then searches OS1.
		os = id("ObjectStore", "OS1");
	}

	private static String id(String cls, String name) throws Exception {
		return (String) host.fetch(cls, name, os).get("objectId");
	}

	/**
	 * params may be any JSON value, not only an object: VWVersion is sent a bare string.
	 */
	private static JSONObject call(String method, Object params) throws Exception {
		JSONObject spec = new OrderedJSONObject();
		spec.put("apiMethod", method);
		spec.put("params", params);
		JSONObject req = host.request("adHocAPICall");
		req.put("SourceSpecification", spec);
		return JSONObject.parse(host.post(req));
	}

	/** Params on OS1: name, value, ... */
	private static JSONObject params(String... nameValues) {
		JSONObject p = new OrderedJSONObject();
		p.put("objectStoreId", os);
		for (int i = 0; i < nameValues.length; i += 2)
			p.put(nameValues[i], nameValues[i + 1]);
		return p;
	}

	private static List<Object> names(JSONObject reply, String list) {
		List<Object> l = new ArrayList<Object>();
		// The reply must hold the list, since iterating a missing one throws.
		for (Object e : (JSONArray) reply.get(list))
			l.add(((JSONObject) e).get("Name"));
		return l;
	}

	@Test
	public void classEventsFollowTheKindOfClass() throws Exception {
		// A document class such as Contract gets versioning and content events but not FileEvent.
		List<Object> contract = names(call("getClassEventList", params("classId", "Contract", "objId", "Contract")), "eventList");
		assertTrue(contract.containsAll(List.of("CreationEvent", "UpdateSecurityEvent", "CheckinEvent", "FreezeEvent", "GetContentEvent", "ChangeClassEvent")));
		assertFalse(contract.contains("FileEvent"));
		// The custom InvoiceApprovedEvent comes last in the list.
		assertEquals("InvoiceApprovedEvent", contract.get(contract.size() - 1));
		// A folder gets filing and locking events and no CheckinEvent.
		List<Object> folder = names(call("getClassEventList", params("classId", "Folder", "objId", "Folder")), "eventList");
		assertTrue(folder.containsAll(List.of("FileEvent", "UnfileEvent", "LockEvent")));
		assertFalse(folder.contains("CheckinEvent"));
		// Invoice gets locking, recovery and class-change events but neither FreezeEvent nor
		// FileEvent.
		List<Object> invoice = names(call("getClassEventList", params("classId", "Invoice", "objId", "Invoice")), "eventList");
		assertTrue(invoice.containsAll(List.of("LockEvent", "CmRecoverEvent", "ChangeClassEvent")));
		assertFalse(invoice.contains("FreezeEvent") || invoice.contains("FileEvent"));
	}

	@Test
	public void subscriptionEventsFollowTargetAndType() throws Exception {
		String contract = id("ClassDefinition", "Contract");
		// An AllInstances subscription on Contract's class definition offers creation, versioning,
		// content and custom events alike.
		List<Object> all = names(call("getSubscriptionEventList", params("subType", "AllInstances", "classId", "ClassDefinition", "objId", contract)), "eventList");
		assertTrue(all.containsAll(List.of("CreationEvent", "CheckinEvent", "FreezeEvent", "InvoiceApprovedEvent", "GetContentEvent")));
		// AllVersions keeps CheckinEvent but drops the custom event.
		List<Object> versions = names(call("getSubscriptionEventList", params("subType", "AllVersions", "classId", "ClassDefinition", "objId", contract)), "eventList");
		assertTrue(versions.contains("CheckinEvent"));
		assertFalse(versions.contains("InvoiceApprovedEvent"));
		// A SingleInstance subscription on one folder offers FileEvent but neither creation nor
		// checkin.
		List<Object> folder = names(call("getSubscriptionEventList", params("subType", "SingleInstance", "classId", "Folder", "objId", id("Folder", "/Invoices"))), "eventList");
		assertTrue(folder.contains("FileEvent"));
		assertFalse(folder.contains("CreationEvent") || folder.contains("CheckinEvent"));
		// without a type, the subscription's: a class subscription is for all instances
		List<Object> invoice = names(call("getSubscriptionEventList", params("classId", "ClassDefinition", "objId", id("ClassDefinition", "Invoice"),
				"subObjId", id("Subscription", "Log invoice changes"))), "eventList");
		assertTrue(invoice.containsAll(List.of("CreationEvent", "CmRecoverEvent", "InvoiceApprovedEvent")));
		assertFalse(invoice.contains("CheckinEvent"));
	}

	@Test
	public void subscriptionDataListsActionsTargetAndType() throws Exception {
		// eventList here holds the subscription's actions, in the order the reply gives.
		JSONObject reply = call("getSubscriptionData", params("objId", id("Subscription", "Log invoice changes")));
		assertEquals(List.of("Log changes", "Launch workflow"), names(reply, "eventList"));
		// The target comes back as the class's symbolic name, not its id.
		assertEquals("Invoice", reply.get("subscriptionTargetId"));
		assertEquals("AllInstances", reply.get("subscriptionType"));
	}

	@Test
	public void workflowSubscriptionDataListsWorkflowActionsAndDefinitions() throws Exception {
		JSONObject reply = call("getSubscriptionWorkflowData", params("objId", id("Subscription", "Approve new contracts")));
		assertEquals(List.of("Launch workflow"), names(reply, "eventList"));
		// Both definitions are listed, in this order.
		assertEquals(List.of("Expense workflow", "Workflow draft"), names(reply, "workflowDefList"));
		JSONObject expense = (JSONObject) ((JSONArray) reply.get("workflowDefList")).get(0);
		// IsolatedRegion comes back as a Long: 1 for Expense workflow, 0 for Workflow draft.
		assertEquals(1L, expense.get("IsolatedRegion"));
		// WFDefEngineObj carries the definition's own object reference.
		assertEquals(id("WorkflowDefinition", "Expense workflow"), ((JSONObject) expense.get("WFDefEngineObj")).get("objectId"));
		assertEquals(0L, ((JSONObject) ((JSONArray) reply.get("workflowDefList")).get(1)).get("IsolatedRegion"));
		assertEquals(true, reply.get("isWorkflowClass"));
		// A subscription without workflow actions reports false.
		assertEquals(false, call("getSubscriptionWorkflowData", params("objId", id("Subscription", "Log invoice changes"))).get("isWorkflowClass"));
	}

	@Test
	public void unknownSubscriptionIsAnError() throws Exception {
		// An id shaped like a GUID that names no subscription.
		JSONObject reply = call("getSubscriptionData", params("objId", "{00000000-0000-0000-0000-000000000001}"));
		assertEquals(true, reply.get("hasError"));
		// The error text is also the assertion's message, so a failure shows it.
		assertTrue((String) reply.get("errorData"), ((String) reply.get("errorData")).contains("not found"));
	}

	@Test
	public void workflowDefinitionReadsItsMainWorkflow() throws Exception {
		JSONObject reply = call("getWorkflowDefinition", params("objId", id("WorkflowDefinition", "Expense workflow")));
		assertEquals("Expense workflow", reply.get("workflowDefinitionTitle"));
		assertEquals("Expense", reply.get("workflowName"));
		assertEquals("An expense to approve", reply.get("workflowDescription"));
		// A transfer in another test moves the version on.
		assertTrue((String) reply.get("vwversion"), ((String) reply.get("vwversion")).matches("1:\\d+:1:\\d+:Region1:pecp1:Expense"));
		assertEquals(true, reply.get("isCurrentVersion"));
		// noContent is absent when the definition has content.
		assertFalse(reply.containsKey("noContent"));
	}

	@Test
	public void workflowDefinitionWithoutContentIsAnError() throws Exception {
		// Workflow draft has no content, so reading it answers hasError.
		assertEquals(true, call("getWorkflowDefinition", params("objId", id("WorkflowDefinition", "Workflow draft"))).get("hasError"));
	}

	@Test
	public void versionSplitsIntoRegionAndService() throws Exception {
		// The params is the version string itself; its seven colon-separated fields come back by
		// position, the first four as Long: 1, 2, 3 and 4 go to IsolatedRegion, WorkSpaceId,
		// WorkClassId and VersionNumber.
		JSONObject reply = call("VWVersion", "1:2:3:4:Region1:pecp1:Expense");
		assertEquals(1L, reply.get("IsolatedRegion"));
		assertEquals(2L, reply.get("WorkSpaceId"));
		assertEquals(3L, reply.get("WorkClassId"));
		assertEquals(4L, reply.get("VersionNumber"));
		assertEquals("Region1", reply.get("ServiceName"));
		assertEquals("pecp1", reply.get("ConnectionPoint"));
		assertEquals("Expense", reply.get("WorkClassName"));
	}

	@Test
	public void versionMustBeAString() throws Exception {
		// A JSONObject where a string is expected fails with a class-cast message.
		JSONObject reply = call("VWVersion", params());
		assertEquals(true, reply.get("hasError"));
		assertTrue(((String) reply.get("errorData")).contains("cannot be cast"));
	}

	/** invoice-tools.jar holds com.acme.InvoiceTools: public static double total(double[]), public String approve(String, int), void audit(). */
	@Test
	public void codeModuleListsTheJarsPublicMethods() throws Exception {
		String module = id("CodeModule", "Invoice tools");
		JSONObject reply = call("getCodeModule", params("objId", module));
		assertEquals("Invoice tools", reply.get("codeModuleTitle"));
		// attachment must be six |-separated fields: 3, OS1's id, any braced id, the module's id,
		// 3 and the title; \Q and \E keep the ids' braces and hyphens literal.
		assertTrue(((String) reply.get("attachment")).matches("3\\|\\Q" + os + "\\E\\|\\{.*\\}\\|\\Q" + module + "\\E\\|3\\|Invoice tools"));
		JSONObject jar = (JSONObject) ((JSONArray) reply.get("contentElements")).get(0);
		assertEquals("invoice-tools.jar", jar.get("name"));
		JSONObject cls = (JSONObject) ((JSONArray) jar.get("classes")).get(0);
		assertEquals("com.acme.InvoiceTools", cls.get("name"));
		// Only the two public methods are listed; audit() is not public.
		assertEquals(2, ((JSONArray) cls.get("methods")).size());
		for (Object m : (JSONArray) cls.get("methods")) {
			JSONArray p = (JSONArray) ((JSONObject) m).get("parameters");
			// approve(String, int) lists three parameter entries, whose types must read 2, 1, 2
			// and whose third has mode 2; the other method, total, has a double[] parameter marked
			// as an array.
			if (((JSONObject) m).get("name").equals("approve")) {
				assertEquals(List.of(2L, 1L, 2L), List.of(((JSONObject) p.get(0)).get("type"), ((JSONObject) p.get(1)).get("type"), ((JSONObject) p.get(2)).get("type")));
				assertEquals(2L, ((JSONObject) p.get(2)).get("mode"));
			} else assertEquals(true, ((JSONObject) p.get(0)).get("isArray"));
		}
	}

	@Test
	public void codeModuleWithoutAJarIsAnError() throws Exception {
		JSONObject reply = call("getCodeModule", params("objId", id("CodeModule", "Invoice notes")));
		// A module whose content has no jar answers this error.
		assertTrue(((String) reply.get("errorData")).contains("does not contain java-archive content element"));
	}
}
