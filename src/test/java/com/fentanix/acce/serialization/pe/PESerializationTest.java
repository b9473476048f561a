/*
 * Round-trips Process Engine objects through PEJSONSerializationContext. serialize turns
 * configuration or administration objects into JSON with a classId and typed properties.
 * deserialize applies JSON, including pending create and delete actions, onto the session's
 * objects, which reach the server only on a later commit or doSave. Each test logs on to pecp1
 * directly and keeps the system configuration and administration as they stood, committing both
 * back afterwards. List elements carry _elementIndex and, where named, an _id.
 */
package com.fentanix.acce.serialization.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkObject;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PE objects of region 1 through PEJSONSerializationContext to JSON and back, as the PE jobs use
 * them. The region's configuration and settings are put back after each test.
 */
public class PESerializationTest {
	private VWSession session;
	private PEJSONSerializationContext ctx;
	private VWSystemConfiguration conf;
	private VWSystemAdministration admin;

	@Before
	public void logon() {
		session = new VWSession();
		// The session must have the content engine's web service URI before logon.
		session.setBootstrapCEURI("http://localhost/wsi/FNCEWS40MTOM");
		session.logon("pecp1");
		ctx = new PEJSONSerializationContext();
		// The session is set once, before any serialize or deserialize call.
		ctx.setSession(session);
		conf = session.fetchSystemConfiguration();
		admin = session.fetchSystemAdministration();
	}

	@After
	public void restore() {
		conf.commit();
		admin.commit();
	}

	private Object read(String json) throws Exception {
		// Uses the same single-quote convention as the mediator tests. OrderedJSONObject keeps
		// keys in the order written.
		return ctx.deserialize(OrderedJSONObject.parse(json.replace('\'', '"')));
	}

	@Test
	public void queueDefinitionWithExposedFieldToJsonAndBack() throws Exception {
		String json = ctx.serialize(session.fetchSystemConfiguration()).toString();
		// The JSON text is also the assertion message, so a failure prints it.
		assertTrue(json, json.contains("\"classId\":\"filenet.vw.api.VWQueueDefinition\"") && json.contains("{\"type\":9,\"value\":\"Amount\"}"));

		// This local conf shadows the field, so restore still commits the copy taken at logon. The
		// JSON holds only the changes: a new description for queue Approvals and a CreateAction
		// that adds field Region with length 32.
		VWSystemConfiguration conf = (VWSystemConfiguration) read("{'classId':'filenet.vw.api.VWSystemConfiguration','properties':{"
				+ "'QueueDefinitions':{'type':20,'value':[{'classId':'filenet.vw.api.VWQueueDefinition','_elementIndex':2,'_id':'Approvals','properties':{"
				+ "'Description':{'type':9,'value':'Checked'},'ExposedFieldDefinitions':{'type':20,'value':[{'classId':'filenet.vw.api.VWExposedFieldDefinition',"
				+ "'_elementIndex':13,'properties':{},'_pendingActions':[{'type':'CreateAction','params':{'fieldName':'Region','fieldType':2,"
				+ "'fieldLength':32,'configType':2,'source':'queue'}}]}]}}}]}}}");
		// commit's returned array must be empty, and a fresh fetch must show both changes.
		assertEquals(0, conf.commit().length);
		assertEquals("Checked", session.fetchSystemConfiguration().getQueueDefinition("Approvals").getDescription());
		assertEquals(32, session.fetchSystemConfiguration().getQueueDefinition("Approvals").getField("Region").getLength());
	}

	@Test
	public void fieldInUseIsDeletedAfterItsIndex() throws Exception {
		VWSystemConfiguration conf = (VWSystemConfiguration) read("{'classId':'filenet.vw.api.VWSystemConfiguration','properties':{"
				+ "'RosterDefinitions':{'type':20,'value':[{'classId':'filenet.vw.api.VWRosterDefinition','_elementIndex':0,'_id':'DefaultRoster','properties':{"
				+ "'ExposedFieldDefinitions':{'type':20,'value':[{'classId':'filenet.vw.api.VWExposedFieldDefinition','_elementIndex':11,'_id':'Amount',"
				+ "'properties':{},'_pendingActions':[{'type':'DeleteAction'}]}]},'IndexDefinitions':{'type':20,'value':[{'classId':'filenet.vw.api.VWIndexDefinition',"
				+ "'_elementIndex':1,'_id':'ByAmount','properties':{},'_pendingActions':[{'type':'DeleteAction'}]}]}}}]}}}");
		// After deserialize, the field Amount is still present, because the deletes wait in the
		// context as deferred actions.
		assertNotNull(conf.getRosterDefinition("DefaultRoster").getField("Amount"));
		// The deferred deletes run in the context's order. Only after this loop and the commit
		// does a fresh fetch lack Amount.
		for (Iterator<?> it = ctx.getPendingDeletes().iterator(); it.hasNext();)
			((PEDeferredAction) it.next()).execute();
		assertEquals(0, conf.commit().length);
		assertNull(session.fetchSystemConfiguration().getRosterDefinition("DefaultRoster").getField("Amount"));
	}

	@Test
	public void systemAdministrationToJsonAndBack() throws Exception {
		JSONObject json = (JSONObject) ctx.serialize(session.fetchSystemAdministration());
		// Server instance values serialize as a map, here MaxWorkers 8.
		assertTrue(json.toString(), json.toString().contains("\"Values\":{\"type\":21,\"value\":{\"MaxWorkers\":\"8\"}}"));

		// The sent Values map replaces the whole map, so after commit Timeout is 30 and MaxWorkers
		// is gone.
		VWSystemAdministration admin = (VWSystemAdministration) read("{'classId':'filenet.vw.api.VWSystemAdministration','properties':{"
				+ "'SystemWideFlags':{'type':3,'value':3},'ServerInstanceSettings':{'type':20,'value':[{'classId':'filenet.vw.api.VWServerInstanceSettings',"
				+ "'_elementIndex':0,'_id':'default','properties':{'Values':{'type':21,'value':{'Timeout':'30'}}}}]}}}");
		admin.commit();
		admin = session.fetchSystemAdministration();
		assertEquals(3, admin.getSystemWideFlags());
		assertEquals("30", admin.getDefaultServerInstanceSettingsItem().getValue("Timeout"));
		assertNull(admin.getDefaultServerInstanceSettingsItem().getValue("MaxWorkers"));
	}

	@Test
	public void workObjectFieldsAreSavedThroughTheSerializer() throws Exception {
		// Finds one work object whose subject is Hotel and locks it. deserialize needs its number
		// and the position of Customer among its field names, which becomes _elementIndex.
		VWRosterQuery q = session.getRoster("DefaultRoster").createQuery(null, null, null, 0, "F_Subject = :s", new Object[] { "Hotel" }, 1);
		VWWorkObject wob = (VWWorkObject) q.next();
		wob.doLock(false);
		int index = Arrays.asList(wob.getFieldNames()).indexOf("Customer");

		VWWorkObject saved = (VWWorkObject) read("{'classId':'filenet.vw.api.VWWorkObject','workObjectNum':'" + wob.getWorkObjectNumber()
				+ "','rosterName':'DefaultRoster','properties':{'Fields':{'type':20,'value':[{'classId':'filenet.vw.api.VWDataField','_elementIndex':"
				+ index + ",'properties':{'Value':{'type':9,'value':'Initech'}}}]}}}");
		// doSave(true) saves and releases the lock, as lock status 0 on the next read shows.
		saved.doSave(true);
		VWWorkObject again = (VWWorkObject) session.getRoster("DefaultRoster").createQuery("F_WobNum", new Object[] { wob.getWorkObjectNumber() },
				new Object[] { wob.getWorkObjectNumber() }, 96, null, null, 1).next();
		assertEquals("Initech", again.getDataFields(2, 1)[0].getValue());
		assertEquals(0, again.fetchLockedStatus());
		// restore commits only configuration and administration, so the work object is set here to
		// Customer Globex and saved.
		again.doLock(false);
		again.setFieldValue("Customer", "Globex", false);
		again.doSave(true);
	}
}
