/*
 * Sends PEInstance requests for connection point pecp1 through one client signed in once for the
 * class. It checks each result in the JSON reply and by fetching the configuration again through a
 * process session. Before each test, logon fetches the system configuration and administration,
 * and after each test, restore commits those copies to put the region back. Setup code such as
 * javaComponentQueue commits its own fresh fetch and leaves those copies untouched. created marks
 * a new element with a CreateAction, list wraps elements as a list property, and save posts
 * peSaveInstance and answers the raw reply text.
 */
package com.fentanix.acce.mediator.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketDefinition;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PEInstance requests on region 1 (connection point pecp1) through the host runner, signed in as
 * p8admin: new definitions and values as JSON, and saves of the system configuration and
 * administration. The region's configuration and settings are put back after each test.
 */
public class PEInstanceTest {
	/**
	 * Static, signed in once by signIn and shared by all tests.
	 */
	private static HostClient host;
	/**
	 * Session and the two copies fetched before each test; restore commits the copies back.
	 */
	private VWSession session;
	private VWSystemConfiguration conf;
	private VWSystemAdministration admin;

	@BeforeClass
	public static void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
	}

	/**
	 * The copies must be fetched before the test changes anything.
	 */
	@Before
	public void logon() {
		session = host.peSession("pecp1");
		conf = session.fetchSystemConfiguration();
		admin = session.fetchSystemAdministration();
	}

	/**
	 * Commits the pre-test copies; JUnit runs this even when the test fails, so the test's changes
	 * are undone either way.
	 */
	@After
	public void restore() {
		conf.commit();
		admin.commit();
	}

	/** The answer to an apiMethod with its params (JSON with ' for "). */
	private static JSONObject send(String method, String params) throws Exception {
		// params uses ' for " and is swapped before parsing, and spec and params are
		// OrderedJSONObject so keys go out in the written order. A quote inside a JSON string is
		// written as a backslash and ', which the swap turns into an escaped double quote, as in
		// the createVWXMLData call.
		JSONObject req = host.request("PEInstance");
		req.put("connPoint", "pecp1");
		JSONObject spec = new OrderedJSONObject();
		spec.put("apiMethod", method);
		spec.put("params", OrderedJSONObject.parse(params.replace('\'', '"')));
		req.put("SourceSpecification", spec);
		return JSONObject.parse(host.post(req));
	}

	/**
	 * Reads properties, then name, then value of a serialized object given as any Object.
	 */
	private static Object property(Object ser, String name) {
		return ((JSONObject) ((JSONObject) ((JSONObject) ser).get("properties")).get(name)).get("value");
	}

	/** A property of the object that the method answers with. */
	private static Object property(String method, String params, String name) throws Exception {
		// The object is the data member of the reply.
		return property(send(method, params).get("data"), name);
	}

	/** A new element of class filenet.vw.api.cls at index i, made from params, with properties. */
	private static String created(String cls, int i, String params, String properties) {
		// The CreateAction in _pendingActions marks the element as new and carries the create
		// arguments; i is its _elementIndex in the parent list, and properties is spliced in as
		// text.
		return "{'classId':'filenet.vw.api." + cls + "','_elementIndex':" + i + ",'properties':{" + properties
				+ "},'_pendingActions':[{'type':'CreateAction','params':" + params + "}]}";
	}

	private static String list(String element) {
		// Wraps one or more comma-joined elements in the type 20 form that every list property in
		// these saves uses.
		return "{'type':20,'value':[" + element + "]}";
	}

	private static String save(String classId, String properties) throws Exception {
		// Answers the reply as text so tests can compare it exactly with {"hasError":false}.
		return send("peSaveInstance", "{'instanceData':{'classId':'filenet.vw.api." + classId + "','properties':{" + properties + "}}}").toString();
	}

	/** Commits a queue Mail of a Java component with operations send and fetch, whose descriptors hold their signatures. */
	private void javaComponentQueue() {
		// Works on its own fetch, not conf, so the copy that restore commits keeps the pre-test
		// state.
		VWSystemConfiguration c = session.fetchSystemConfiguration();
		VWQueueDefinition q = c.createQueueDefinition("Mail", 1);
		q.setIsConnectorQueue(true);
		// The descriptor starts at revision 1; a later test expects 2 after a save of the queue.
		q.getAttributeInfo().setFieldValue("F_ComponentDescriptor", "<fnpe_java_component_descriptor><adaptor_class>"
				+ "filenet.vw.integrator.adaptors.pejava.PEJavaAdaptor</adaptor_class><revision>1</revision></fnpe_java_component_descriptor>");
		// Pairs of operation name and signature, read two at a time: i = 0 makes send with
		// (Ljava/lang/String;)V, and i = 2 makes fetch with ()V.
		String[] signatures = { "send", "(Ljava/lang/String;)V", "fetch", "()V" };
		for (int i = 0; i < signatures.length; i += 2)
			q.createOperation(signatures[i]).getAttributeInfo().setFieldValue("F_OperationDescriptor",
					"<fnpe_operation_descriptor><signature>" + signatures[i + 1] + "</signature></fnpe_operation_descriptor>");
		c.commit();
	}

	private static String saveMail(String properties) throws Exception {
		// Mail is addressed as an existing queue by _id, with no CreateAction, at element index 3.
		return save("VWSystemConfiguration", "'QueueDefinitions':" + list("{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':3,'_id':'Mail',"
				+ "'properties':{" + properties + "}}"));
	}

	private static String saveMailOperation(int i, String id, String properties) throws Exception {
		// i is the operation's element index; send was made first and is 0, and fetch is 1.
		return saveMail("'OperationDefinitions':" + list("{'classId':'filenet.vw.api.VWOperationDefinition','_elementIndex':" + i + ",'_id':'" + id
				+ "','properties':{" + properties + "}}"));
	}

	private String operationDescriptor(String name) {
		// Reads a fresh fetch so the value reflects what was committed.
		return (String) session.fetchSystemConfiguration().getQueueDefinition("Mail").getOperation(name).getAttributeInfo().getFieldValue("F_OperationDescriptor");
	}

	@Test
	public void queueDesign() throws Exception {
		// The create methods answer a serialized new object without committing it, so Claims is
		// absent from the configuration afterwards.
		assertEquals(1L, property("createQueueDefinition", "{'queueName':'Claims','type':1}", "Type"));
		assertNull(session.fetchSystemConfiguration().getQueueDefinition("Claims"));
		assertEquals(32L, property("createVWExposedFieldDefinition", "{'fieldName':'Region','fieldType':2,'fieldLength':32,'configType':2,"
				+ "'source':'queue','objectName':'Approvals'}", "Length"));
		// FieldNames follow the order of indexKeys, and a key may leave out Type.
		assertEquals(Arrays.asList("Region", "Customer"), property("createVWIndexDefinition", "{'indexName':'ByRegion','indexKeys':[{'Name':'Region',"
				+ "'Type':2},{'Name':'Customer'}],'configType':2,'objectName':'Approvals'}", "FieldNames"));
		assertEquals("reject", property("createOperation", "{'operationName':'reject','queueName':'Approvals'}", "Name"));
		assertEquals("Level", property("createParameter", "{'queueName':'Approvals','operationName':'approve','name':'level','mode':1,'type':1,"
				+ "'isArray':false,'description':'Level'}", "Description"));
		assertEquals("Approvals", property("createVWWorkBasketDefinition", "{'workBasketName':'Mine','queueName':'Approvals'}", "QueueName"));
		// The column definition holds its column as a nested serialized object, read again with
		// property.
		Object column = property("createVWWorkBasketColumnDefinition", "{'prompt':'Client','isSortable':true,'indexName':'ByCustomer','fieldName':'Customer'}", "Column");
		assertEquals("Customer", property(column, "Name"));
		Object filter = send("createVWWorkBasketFilterDefinition", "{'filterName':'Big','prompt':'Amount','operator':3,'searchFieldName':'Amount'}").get("data");
		// Operator 3 comes back as a Long, and SearchField is nested like the column above.
		assertEquals(Arrays.asList(3L, "Amount"), Arrays.asList(property(filter, "Operator"), property(property(filter, "SearchField"), "Name")));
	}

	@Test
	public void rosterAndEventLogDesign() throws Exception {
		assertEquals("Claims", property("createRosterDefinition", "{'rosterName':'Claims'}", "Name"));
		assertEquals("Claims", property("createLogDefinition", "{'logName':'Claims'}", "Name"));
		// Shared field arguments; only configType and objectName change between the roster and the
		// event log.
		String field = "{'fieldName':'Region','fieldType':2,'fieldLength':16,'source':'table','configType':";
		assertEquals("Region", property("createVWExposedFieldDefinition", field + "1,'objectName':'DefaultRoster'}", "SourceName"));
		assertEquals("Region", property("createVWExposedFieldDefinition", field + "3,'objectName':'DefaultEventLog'}", "SourceName"));
	}

	@Test
	public void applicationSpacesAndRoles() throws Exception {
		assertEquals("Claims", property("createApplicationSpaceDefinition", "{'applicationSpaceName':'Claims'}", "Name"));
		assertEquals("Clerk", property("createVWRoleDefinition", "{'roleName':'Clerk','applicationSpaceName':'Finance'}", "Name"));
		// The participant is built from a short name and answers its display name.
		assertEquals("Bob Baker", property("createVWParticipant", "{'theName':'bob'}", "DisplayName"));
	}

	@Test
	public void valueBuilders() throws Exception {
		// An integer value 5 with type 8 comes back as the double 5.0.
		assertEquals(5.0, property("createModelAttribute", "{'name':'Limit','type':8,'isArray':false,'value':5}", "Value"));
		// The GUID loses its braces and hyphens: the 36 characters inside the braces become 32 hex
		// digits.
		assertEquals("12345678123412341234123456789ABC", property("createVWGUID", "{'GuidString':'{12345678-1234-1234-1234-123456789ABC}'}", "GUIDByteString"));
		// The namespace prefix is dropped, so a:order gives order.
		assertEquals("order", property("createVWXMLData", "{'XMLString':'<a:order xmlns:a=\\'urn:x\\'/>'}", "XMLSchemaElement"));
		// provider and eventUpdate come back as ValueProvider and isCaseEventUpdateEnabled.
		Object field = send("createVWExposedFieldDefinition", "{'fieldName':'Region','fieldType':2,'fieldLength':8,'configType':1,'source':'dataFields',"
				+ "'provider':'crm','eventUpdate':true}").get("data");
		assertEquals(Arrays.asList("crm", true), Arrays.asList(property(field, "ValueProvider"), property(field, "isCaseEventUpdateEnabled")));
	}

	@Test
	public void stepProcessorDefinition() throws Exception {
		// An empty params object is enough; only the classId of the answer is checked.
		assertEquals("filenet.vw.api.VWStepProcessorInfoDefinition", ((JSONObject) send("createStepProcessorInfoDefinition", "{}").get("data")).get("classId"));
	}

	@Test
	public void configurationWithNewAndChangedDefinitionsIsCommitted() throws Exception {
		// One nested save builds a new Claims queue with a field, an index, an operation with a
		// parameter, and a work basket with a column. The same save also changes an existing queue
		// by _id and adds a roster, a log, an application space with a role, and a step processor.
		String field = created("VWExposedFieldDefinition", 11, "{'fieldName':'Region','fieldType':2,'fieldLength':32,'configType':2,'source':'queue'}", "");
		String index = created("VWIndexDefinition", 1, "{'indexName':'ByRegion','indexKeys':[{'Name':'Region'}]}", "");
		String parameter = created("VWParameterDefinition", 0, "{'name':'amount','mode':1,'type':1,'isArray':false,'description':'Claimed'}", "");
		String operation = created("VWOperationDefinition", 0, "{'operationName':'settle'}", "'ParameterDefinitions':" + list(parameter));
		String column = created("VWWorkBasketColumnDefinition", 0, "{'prompt':'Region','isSortable':true,'indexName':'ByRegion','fieldName':'Region'}", "");
		String basket = created("VWWorkBasketDefinition", 0, "{'workBasketName':'OpenClaims'}", "'InBasketColumnDefinitions':" + list(column));
		String queue = created("VWQueueDefinition", 3, "{'queueName':'Claims','type':1}", "'ExposedFieldDefinitions':" + list(field)
				+ ",'IndexDefinitions':" + list(index) + ",'OperationDefinitions':" + list(operation) + ",'InBasketDefinitions':" + list(basket));
		// Approvals is an existing queue named by _id with no CreateAction; only its Description
		// changes.
		String approvals = "{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':2,'_id':'Approvals','properties':{'Description':{'type':9,'value':'Checked'}}}";
		String role = created("VWRoleDefinition", 0, "{'roleName':'Adjuster'}", "'HomePageURL':{'type':9,'value':'/claims'}");
		assertEquals("{\"hasError\":false}", save("VWSystemConfiguration", "'QueueDefinitions':{'type':20,'value':[" + approvals + "," + queue + "]},"
				+ "'RosterDefinitions':" + list(created("VWRosterDefinition", 1, "{'rosterName':'ClaimsRoster'}", ""))
				+ ",'LogDefinitions':" + list(created("VWLogDefinition", 1, "{'logName':'ClaimsLog'}", ""))
				+ ",'AppSpaceDefinitions':" + list(created("VWApplicationSpaceDefinition", 1, "{'applicationSpaceName':'Claims'}", "'RoleDefinitions':" + list(role)))
				+ ",'StepProcessorInfoDefinitions':" + list(created("VWStepProcessorInfoDefinition", 1, "{}", "'Name':{'type':9,'value':'Claim form'}"))));

		VWSystemConfiguration c = session.fetchSystemConfiguration();
		assertEquals("Checked", c.getQueueDefinition("Approvals").getDescription());
		VWQueueDefinition q = c.getQueueDefinition("Claims");
		assertEquals(32, q.getField("Region").getLength());
		// The new index follows the queue's existing F_WobNum index.
		assertEquals(Arrays.asList("F_WobNum", "ByRegion"), Arrays.asList(q.getIndexes()[0].getName(), q.getIndexes()[1].getName()));
		VWOperationDefinition o = q.getOperation("settle");
		assertEquals("Claimed", o.getParameterDefinitions()[0].getDescription());
		VWWorkBasketDefinition b = q.getWorkBasketDefinitions()[0];
		assertEquals("OpenClaims:Region", b.getName() + ":" + b.getWorkBasketColumnDefinitions()[0].getColumn().getName());
		assertEquals("ClaimsRoster", c.getRosterDefinition("ClaimsRoster").getName());
		assertEquals("ClaimsLog", c.getLogDefinition("ClaimsLog").getName());
		assertEquals("/claims", c.getApplicationSpaceDefinition("Claims").getRoleDefinitions()[0].getHomePageURL());
		// The new step processor sits at index 1, matching its _elementIndex.
		assertEquals("Claim form", c.getStepProcessorInfoDefinitions()[1].getName());
	}

	@Test
	public void componentDescriptorSaveKeepsItsPasswordAndNeedsAStoredDescriptor() throws Exception {
		String cd = "'ComponentDescriptor':{'type':10,'value':{'classId':'filenet.vw.integrator.ComponentDescriptor',";
		// The first save creates Mail as a connector queue whose component descriptor carries a
		// Password; its reply is not checked.
		save("VWSystemConfiguration", "'QueueDefinitions':" + list(created("VWQueueDefinition", 3, "{'queueName':'Mail','type':1}", "'IsConnectorQueue':{'type':1,'value':true},"
				+ cd + "'_pendingActions':[{'type':'CreateAction','params':{}}],'properties':{'Type':{'type':9,'value':'fnpe_jms_component_descriptor'},'Password':{'type':9,'value':'c2VjcmV0'}}}}")));
		// The later update sends a new Description and an empty Password.
		String unchanged = cd + "'properties':{'Description':{'type':9,'value':'Mailer'},'Password':{'type':9,'value':''}}}}}}";
		assertEquals("{\"hasError\":false}", save("VWSystemConfiguration", "'QueueDefinitions':" + list("{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':3,"
				+ "'_id':'Mail','properties':{" + unchanged)));
		String xml = (String) session.fetchSystemConfiguration().getQueueDefinition("Mail").getAttributeInfo().getFieldValue("F_ComponentDescriptor");
		// An empty Password in an update leaves the stored one in place beside the new
		// description.
		assertTrue(xml, xml.contains("Mailer") && xml.contains("secret"));
		// Approvals has no stored descriptor, so the same update on it fails with this message.
		assertEquals("Failed to get component descriptor, queue name:Approvals", JSONObject.parse(save("VWSystemConfiguration", "'QueueDefinitions':"
				+ list("{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':2,'_id':'Approvals','properties':{" + unchanged))).get("errorData"));
	}

	@Test
	public void floatModelAttributeKeepsEveryDigit() throws Exception {
		// 16777217 is 2^24 + 1, the first integer a float cannot hold exactly, so the value must
		// stay a double to keep every digit.
		assertEquals(16777217.0, property("createModelAttribute", "{'name':'Limit','type':8,'isArray':false,'value':16777217}", "Value"));
		// attrs opens the ModelAttributes list; the same prefix serves a create with a
		// CreateAction and an update by _id.
		String attrs = "'ModelAttributes':{'type':20,'_listAction':4,'value':[{'classId':'com.fentanix.acce.serialization.pe.ModelAttributeSerializer','_elementIndex':0,";
		save("VWSystemAdministration", attrs + "'properties':{},'_pendingActions':[{'type':'CreateAction','params':{'name':'Limit','type':8,'isArray':false,'value':16777217}}]}]}");
		assertEquals(16777217.0, session.fetchSystemAdministration().getAttributeInfo().getFieldValue("Limit"));
		// The update path is checked too: a float would round 16777219 to 16777220.
		save("VWSystemAdministration", attrs + "'_id':'Limit','properties':{'Value':{'type':6,'value':16777219}}}]}");
		assertEquals(16777219.0, session.fetchSystemAdministration().getAttributeInfo().getFieldValue("Limit"));
	}

	@Test
	public void javaOperationSavedAsReadKeepsItsSignature() throws Exception {
		javaComponentQueue();
		// The signature is first read through PEVWSession getQueueDefinition and then saved back
		// unchanged.
		JSONObject req = host.request("PEVWSession");
		req.put("connPoint", "pecp1");
		req.put("SourceSpecification", JSONObject.parse("{'apiMethod':'getQueueDefinition','params':{'QueueName':'Mail'}}".replace('\'', '"')));
		// Operation 0 is send, the first one javaComponentQueue made.
		Object read = property(((JSONArray) property(JSONObject.parse(host.post(req)).get("data"), "OperationDefinitions")).get(0), "Signature");
		assertEquals("{\"hasError\":false}", saveMailOperation(0, "send", "'Signature':{'type':9,'value':'" + read + "'}"));
		assertTrue(operationDescriptor("send").contains("<signature>(Ljava/lang/String;)V</signature>"));
	}

	@Test
	public void operationSavedWithoutSignatureKeepsItsOwn() throws Exception {
		javaComponentQueue();
		// send is saved with a new signature, then fetch with only a Description; fetch must keep
		// ()V.
		assertEquals("{\"hasError\":false}", saveMailOperation(0, "send", "'Signature':{'type':9,'value':'(I)V'}"));
		assertEquals("{\"hasError\":false}", saveMailOperation(1, "fetch", "'Description':{'type':9,'value':'Fetches mail'}"));
		assertTrue(operationDescriptor("fetch").contains("<signature>()V</signature>"));
	}

	@Test
	public void connectorQueueKeepsItsComponentDescriptorWhenModelAttributesAreReplaced() throws Exception {
		javaComponentQueue();
		// owner replaces the queue's model attributes with one string attribute, Owner.
		String owner = "{'classId':'com.fentanix.acce.serialization.pe.ModelAttributeSerializer','_elementIndex':0,'properties':{},"
				+ "'_pendingActions':[{'type':'CreateAction','params':{'name':'Owner','type':2,'isArray':false,'value':'bob'}}]}";
		assertEquals("{\"hasError\":false}", saveMail("'ModelAttributes':{'type':20,'_listAction':4,'value':[" + owner + "]}"));
		Object descriptor = session.fetchSystemConfiguration().getQueueDefinition("Mail").getAttributeInfo().getFieldValue("F_ComponentDescriptor");
		// The descriptor survives, and its revision moves from 1 to 2.
		assertTrue(String.valueOf(descriptor).contains("<revision>2</revision>"));
	}

	@Test
	public void parameterThatCannotBeCreatedFailsTheSave() throws Exception {
		// This CreateAction lacks the isArray and description arguments that the earlier
		// configuration test passed, and the save is refused.
		String parameter = created("VWParameterDefinition", 0, "{'name':'amount','mode':1,'type':1}", "'Description':{'type':9,'value':'Claimed'}");
		// The parameter goes into the existing approve operation of Approvals.
		String approve = "{'classId':'filenet.vw.api.VWOperationDefinition','_elementIndex':0,'_id':'approve','properties':{'ParameterDefinitions':" + list(parameter) + "}}";
		String approvals = "{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':2,'_id':'Approvals','properties':{'OperationDefinitions':" + list(approve) + "}}";
		assertEquals(Boolean.TRUE, JSONObject.parse(save("VWSystemConfiguration", "'QueueDefinitions':" + list(approvals))).get("hasError"));
		// The first parameter still has no description, so nothing of the failed save was stored.
		assertNull(session.fetchSystemConfiguration().getQueueDefinition("Approvals").getOperation("approve").getParameterDefinitions()[0].getDescription());
	}

	@Test
	public void systemAdministrationIsCommitted() throws Exception {
		// Both settings go in one save and are read back joined by a space.
		assertEquals("{\"hasError\":false}", save("VWSystemAdministration", "'DateTimeMask':{'type':9,'value':'dd.mm.yy'},'administratorGroup':{'type':9,'value':'PEAdmins'}"));
		VWSystemAdministration a = session.fetchSystemAdministration();
		assertEquals("dd.mm.yy PEAdmins", a.getDateTimeMask() + " " + a.getAdministratorGroupName());
	}

	@Test
	public void unknownClassIdCommitsNothing() throws Exception {
		String queue = created("VWQueueDefinition", 3, "{'queueName':'Claims','type':1}", "");
		// The save does not know this class id, so it reports an error and creates no queue.
		JSONObject reply = send("peSaveInstance", "{'instanceData':{'classId':'nope','properties':{'QueueDefinitions':" + list(queue) + "}}}");
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertNull(session.fetchSystemConfiguration().getQueueDefinition("Claims"));
	}

	@Test
	public void refusedCommitAnswersItsMessagesAndStoresNothing() throws Exception {
		// ByNothing keys on a field that the queue lacks.
		String index = created("VWIndexDefinition", 2, "{'indexName':'ByNothing','indexKeys':[{'Name':'Nothing'}]}", "");
		String approvals = "{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':2,'_id':'Approvals','properties':{'IndexDefinitions':" + list(index) + "}}";
		JSONObject reply = JSONObject.parse(save("VWSystemConfiguration", "'QueueDefinitions':" + list(approvals)));
		assertEquals("Queue Approvals: index ByNothing names no field Nothing\n", reply.get("errorData"));
		// Approvals keeps its 2 indexes.
		assertEquals(2, session.fetchSystemConfiguration().getQueueDefinition("Approvals").getIndexes().length);
	}

	@Test
	public void fieldOrIndexOnAnUnknownTableIsRefused() throws Exception {
		// The error names an exposed field even for an index request.
		assertEquals("Create exposed field instance: cannot find the Queue Definition Nope", send("createVWIndexDefinition",
				"{'indexName':'ByRegion','indexKeys':[],'configType':2,'objectName':'Nope'}").get("errorData"));
	}

	@Test
	public void arrayModelAttributeNeedsAnArrayValue() throws Exception {
		// isArray true needs an array value, so a plain 5 is refused.
		assertEquals("Argument is not an array", send("createModelAttribute", "{'name':'Ids','type':1,'isArray':true,'value':5}").get("errorData"));
	}

	@Test
	public void methodWithoutACaseIsRefused() throws Exception {
		// PEInstance refuses fetchInstance, and the reply holds this exact message.
		assertEquals("invalid method invokation: methodType=fetchInstance", send("fetchInstance", "{}").get("errorData"));
	}
}
