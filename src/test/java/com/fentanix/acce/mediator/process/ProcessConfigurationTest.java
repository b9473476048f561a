/*
 * Tests the processMediator create and fetch commands against region 1 on connection point pecp1.
 * Queues, component queues, rosters, event logs and application spaces are created from JSON data,
 * then found by name in a fresh fetch of the system configuration. Workflow definitions are read,
 * checked for name use and transferred. Before each test the configuration is taken through a
 * direct PE session, and it is committed back after the test. Every request goes through send,
 * which sets the connection point, command and sub-request and parses the JSON reply.
 */
package com.fentanix.acce.mediator.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Quick create of region 1's queues, rosters, event logs and application spaces, and its workflow definitions,
 * through processMediator; the configuration is put back after each test.
 */
public class ProcessConfigurationTest {
	private HostClient host;
	/**
	 * Configuration as it stood before the test. restore commits it back, because the create tests
	 * add definitions to region 1.
	 */
	private VWSystemConfiguration saved;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
		VWSession s = host.peSession("pecp1");
		saved = s.fetchSystemConfiguration();
	}

	@After
	public void restore() {
		saved.commit();
	}

	/**
	 * Sets the routing keys that every processMediator request carries, posts the request and
	 * parses the text reply as JSON. data is written with single quotes, and each one becomes a
	 * double quote before parsing, so no value in data can hold an apostrophe. When data is null
	 * the key is left out.
	 */
	private JSONObject send(JSONObject req, String command, String sub, String data) throws Exception {
		req.put("connectionPointName", "pecp1");
		req.put("command", command);
		req.put("sub_request", sub);
		if (data != null) req.put("data", JSONObject.parse(data.replace('\'', '"')));
		return JSONObject.parse(host.post(req));
	}

	/**
	 * Runs createInstance on a fresh request for the given sub-request, such as processQueue or
	 * processRoster.
	 */
	private JSONObject create(String sub, String data) throws Exception {
		return send(host.request("processMediator"), "createInstance", sub, data);
	}

	/** The properties of the named definition in the list of the fetched configuration. */
	private JSONObject definition(String list, String name) throws Exception {
		// Fetches the whole configuration on every call, so the lookup sees what earlier requests
		// committed. Each definition's properties hold value wrappers. The first entry whose Name
		// matches is returned, and null means none, which the error tests use to show nothing was
		// created.
		JSONObject conf = send(host.request("processMediator"), "fetchInstance", "processSystemConfiguration", null);
		for (Object d : (JSONArray) value((JSONObject) conf.get("properties"), list)) {
			JSONObject p = (JSONObject) ((JSONObject) d).get("properties");
			if (name.equals(value(p, "Name"))) return p;
		}
		return null;
	}

	/**
	 * Unwraps one fetched property, whose content sits under a value key. If the key is missing,
	 * the cast-and-get throws NullPointerException instead of returning null.
	 */
	private static Object value(JSONObject properties, String key) {
		return ((JSONObject) properties.get(key)).get("value");
	}

	/** The id of a content engine object, fetched by name. */
	private String id(String classId, String name, String objectStore) throws Exception {
		// Takes objectId from the fetched object's JSON. A null objectStore is passed when
		// fetching the object store itself.
		return (String) host.fetch(classId, name, objectStore).get("objectId");
	}

	/**
	 * Looks up the store id first because the definition lookup needs it. The transfer tests reuse
	 * this request object, so any key put on it goes along with later sends.
	 */
	private JSONObject workflowRequest() throws Exception {
		String os = id("ObjectStore", "OS1", null);
		JSONObject req = host.request("processMediator");
		req.put("osId", os);
		req.put("wfId", id("WorkflowDefinition", "Expense workflow", os));
		return req;
	}

	/**
	 * Copies the ids into the key names that this fetch reads, which are objectStoreId and
	 * worflowDefId, not osId and wfId. The getDataFields option also returns the fields.
	 */
	private JSONObject workflowDefinition(JSONObject wf) throws Exception {
		JSONObject req = host.request("processMediator");
		req.put("objectStoreId", wf.get("osId"));
		req.put("worflowDefId", wf.get("wfId"));
		req.put("option", "getDataFields");
		return send(req, "fetchInstance", "getWorkflowDefinition", null);
	}

	@Test
	public void createsAQueue() throws Exception {
		// Type 2 reads back as IsConnectorQueue true.
		assertEquals("success", create("processQueue", "{'name':'Claims','desc':'Insurance claims','type':2}").get("data"));
		JSONObject q = definition("QueueDefinitions", "Claims");
		assertEquals("Insurance claims", value(q, "Description"));
		assertEquals(Boolean.TRUE, value(q, "IsConnectorQueue"));
	}

	@Test
	public void creatingAQueueWithoutTypeAnswersTheError() throws Exception {
		// When type is missing, the reply carries hasError and the lookup returns null, so no
		// partial queue is left.
		assertEquals(Boolean.TRUE, create("processQueue", "{'name':'Claims'}").get("hasError"));
		assertEquals(null, definition("QueueDefinitions", "Claims"));
	}

	@Test
	public void createsAComponentQueue() throws Exception {
		// The JAAS password is sent base64-encoded.
		String pw = Base64.getEncoder().encodeToString("secret".getBytes());
		// adapterTypeIndex and recoveryTimeoutUnit are sent as strings. PollingRate comes back as
		// a Long, because this JSON parser reads integers as longs.
		assertEquals("success", create("processComponentQueue", "{'name':'Mail','desc':'Sends mail','adapterName':'Mailer','adapterTypeIndex':'1',"
				+ "'adapterClass':'com.acme.Mailer','currentThreads':2,'pollingRate':1000,'recoveryTimeout':5,'recoveryTimeoutUnit':'1',"
				+ "'processingTimeout':60,'numberDispatcherTasks':1,'enableQueueProcess':true,'jaasPassword':'" + pw + "','jndiQueueName':'jms/mail',"
				+ "'revision':1}").get("data"));
		// The component descriptor is a nested object with its own properties map, so it is
		// unwrapped a second time.
		JSONObject cd = (JSONObject) ((JSONObject) value(definition("QueueDefinitions", "Mail"), "ComponentDescriptor")).get("properties");
		assertEquals("fnpe_jms_component_descriptor", value(cd, "Type"));
		assertEquals("jms/mail", value(cd, "JNDIQueue"));
		assertEquals(1000L, value(cd, "PollingRate"));
	}

	@Test
	public void creatingAComponentQueueWithoutAdapterTypeAnswersTheError() throws Exception {
		// With no adapter type the create fails, and the exception text is passed back in
		// errorData.
		assertTrue(((String) create("processComponentQueue", "{'name':'Mail'}").get("errorData")).contains("NumberFormatException"));
	}

	@Test
	public void createsARoster() throws Exception {
		assertEquals("success", create("processRoster", "{'name':'Claims','desc':'Claims roster'}").get("data"));
		assertEquals("Claims roster", value(definition("RosterDefinitions", "Claims"), "Description"));
	}

	@Test
	public void createsAnEventLog() throws Exception {
		assertEquals("success", create("processEventLog", "{'name':'Claims','desc':'Claims log'}").get("data"));
		assertEquals("Claims log", value(definition("LogDefinitions", "Claims"), "Description"));
	}

	@Test
	public void createsAnApplicationSpace() throws Exception {
		assertEquals("success", create("processApplicationSpace", "{'name':'Claims','desc':'Claims handling'}").get("data"));
		assertEquals("Claims handling", value(definition("AppSpaceDefinitions", "Claims"), "Description"));
	}

	@Test
	public void tellsWhetherAWorkflowNameIsInUse() throws Exception {
		JSONObject req = host.request("processMediator");
		req.put("workflowName", "Expense");
		// Lists the work class names and reports under worflowNameInUse whether workflowName
		// matches one of them. Expense exists, so both checks hold.
		JSONObject r = send(req, "fetchInstance", "getWorkClassNames", null);
		assertTrue(((JSONArray) r.get("workClassNames")).contains("Expense"));
		assertEquals(Boolean.TRUE, r.get("worflowNameInUse"));
	}

	@Test
	public void readsAWorkflowDefinition() throws Exception {
		// The Expense workflow has two data fields, and the second has type string.
		JSONObject r = workflowDefinition(workflowRequest());
		assertEquals("Expense workflow", r.get("workflowDefinitionTitle"));
		assertEquals("Expense", r.get("workflowName"));
		JSONArray fields = (JSONArray) r.get("dataFields");
		assertEquals(2, fields.size());
		assertEquals("string", ((JSONObject) fields.get(1)).get("TypeAsString"));
	}

	@Test
	public void transfersAWorkflowDefinition() throws Exception {
		JSONObject wf = workflowRequest();
		// vwversion is a colon-separated string. After the transfer its fourth field must be
		// exactly one higher, for example 4 before and 5 after.
		String before = (String) workflowDefinition(wf).get("vwversion");
		// The transfer is a command of its own, so sub_request is null.
		JSONObject r = send(wf, "processTransferWorkflow", null, null);
		assertEquals("success", r.get("transfer"));
		String after = (String) workflowDefinition(wf).get("vwversion");
		assertEquals(Integer.parseInt(before.split(":")[3]) + 1, Integer.parseInt(after.split(":")[3]));
	}

	@Test
	public void transferOfAnInvalidWorkflowAnswersTheValidationError() throws Exception {
		JSONObject wf = workflowRequest();
		// With wfName set to Bad name the transfer fails validation, and errorData begins with the
		// validator's text naming that workflow.
		wf.put("wfName", "Bad name");
		JSONObject r = send(wf, "processTransferWorkflow", null, null);
		assertTrue(((String) r.get("errorData")).startsWith("Validation Error:\nWorkflow: Bad name"));
	}
}
