/*
 * Drives isolated-region administration through processMediator. On pecp1 it covers region 1's
 * table spaces, backup flag and lock; on pecp2 it creates, initializes, empties and removes region
 * 2. Before each test, region 1's administration is taken through a direct PE session. Afterwards
 * it is committed, the region is unlocked and region 2 is removed through the mediator, even in
 * tests that never made it. Most checks fetch again after the change, so the result is judged by
 * what the server reports on the next read.
 */
package com.fentanix.acce.mediator.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Isolated regions through processMediator: region 1's table spaces and lock, which are put back after each
 * test, and region 2, made on connection point pecp2 and removed after each test.
 */
public class ProcessRegionTest {
	private HostClient host;
	/**
	 * Region 1's administration before the test. restore commits it and unlocks the region, so a
	 * test that locks it leaves no lock behind.
	 */
	private VWRegionAdministration saved;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
		VWSession s = host.peSession("pecp1");
		saved = s.fetchRegionAdministration();
	}

	@After
	public void restore() throws Exception {
		saved.commit();
		saved.lockRegion(false);
		// This runs after every test. Its reply is ignored, so an error answer where region 2 was
		// never created does no harm.
		send("pecp2", "processRemoveRegion", null, null);
	}

	/**
	 * cp is put exactly as given, and null is included. createRegion2 depends on this, since it
	 * sends no connection point at request level.
	 */
	private JSONObject send(String cp, String command, String sub, String data) throws Exception {
		JSONObject req = host.request("processMediator");
		req.put("connectionPointName", cp);
		req.put("command", command);
		req.put("sub_request", sub);
		if (data != null) req.put("data", JSONObject.parse(data.replace('\'', '"')));
		return JSONObject.parse(host.post(req));
	}

	/**
	 * The target pecp2 travels inside the data as ConnectionPointName. irNumber is spliced in as
	 * text so that a test can pass a non-number. One data table space, CLAIMS_TS with table
	 * CLAIMS, is declared, and the later fetches on pecp2 show exactly that.
	 */
	private JSONObject createRegion2(String irNumber) throws Exception {
		return send(null, "createInstance", "processIsolatedRegion", "{'ConnectionPointName':'pecp2','IRName':'Claims','IRNumber':'" + irNumber
				+ "','DateTimeMask':'dd.mm.yy hh:tt','sysConfigGroup':'Editors','customFileBaseDirectory':'/var/claims',"
				+ "'rdbObjects':[{'base':'pe_data','location':'CLAIMS_TS','type':'data','tableName':'CLAIMS'}],'enableUniqueTS':true}");
	}

	@Test
	public void savedTableSpacesShowInTheNextFetch() throws Exception {
		// Region 1 starts with three newline-terminated table spaces and backup disabled.
		JSONObject r = send("pecp1", "fetchInstance", "processRegionAdministration", null);
		assertEquals("VWDATA_TS\nVWINDEX_TS\nVWBLOB_TS\n", r.get("tableSpacesInUse"));
		assertEquals("false", r.get("isRegionBackupEnabled"));

		// Row 0 with status 1 becomes DATA2_TS, and row 1 keeps VWINDEX_TS. Row 2's VWBLOB_TS
		// (status 3) is gone. The status 2 entry without a rowIndex appears third as BLOB2_TS with
		// table VWBLOB2. Turning on enableUniqueTS reads back as isRegionBackupEnabled true.
		r = send("pecp1", "saveInstance", "processRegionAdministration", "{'enableUniqTSChanged':true,'enableUniqueTS':true,'modifiedTSConfigs':["
				+ "{'base':'pe_data','location':'DATA2_TS','type':'data','tableName':'VWDATA','rowIndex':0,'status':1},{'rowIndex':2,'status':3},"
				+ "{'base':'pe_blob','location':'BLOB2_TS','type':'blob','tableName':'VWBLOB2','status':2}]}");
		assertEquals("success", r.get("data"));
		r = send("pecp1", "fetchInstance", "processRegionAdministration", null);
		assertEquals("DATA2_TS\nVWINDEX_TS\nBLOB2_TS\n", r.get("tableSpacesInUse"));
		assertEquals("VWBLOB2", ((JSONObject) ((JSONArray) r.get("rdbObjects")).get(2)).get("tableName"));
		assertEquals("true", r.get("isRegionBackupEnabled"));
	}

	@Test
	public void savingWithoutTableSpacesAnswersTheError() throws Exception {
		// With the unique flag but no modifiedTSConfigs, the save answers an error and the backup
		// flag stays false, so no part of the save was applied.
		assertEquals(Boolean.TRUE, send("pecp1", "saveInstance", "processRegionAdministration", "{'enableUniqTSChanged':true,'enableUniqueTS':true}").get("hasError"));
		assertEquals("false", send("pecp1", "fetchInstance", "processRegionAdministration", null).get("isRegionBackupEnabled"));
	}

	@Test
	public void lockAndUnlock() throws Exception {
		// Lock state reads back as the strings true and false, not as booleans.
		assertEquals("success", send("pecp1", "processLockRegion", null, null).get("data"));
		assertEquals("true", send("pecp1", "fetchInstance", "getIsRegionLocked", null).get("isRegionLocked"));
		assertEquals("success", send("pecp1", "processUnlockRegion", null, null).get("data"));
		assertEquals("false", send("pecp1", "fetchInstance", "getIsRegionLocked", null).get("isRegionLocked"));
	}

	@Test
	public void createsARegionOnItsConnectionPoint() throws Exception {
		// IRNumber 2 gives rdbObjects with regionID 2. The mask, configuration group and file
		// directory from the create data come back from the system administration fetch on pecp2.
		assertEquals("success", createRegion2("2").get("data"));
		JSONObject r = send("pecp2", "fetchInstance", "processSystemAdministration", null);
		assertEquals("dd.mm.yy hh:tt", r.get("DateTimeMask"));
		assertEquals("Editors", r.get("configurationGroup"));
		assertEquals("/var/claims", r.get("customFileBaseDirectory"));
		r = send("pecp2", "fetchInstance", "processRegionAdministration", null);
		assertEquals("CLAIMS_TS\n", r.get("tableSpacesInUse"));
		assertEquals(2L, ((JSONObject) ((JSONArray) r.get("rdbObjects")).get(0)).get("regionID"));
	}

	@Test
	public void creatingARegionWithABadNumberAnswersTheError() throws Exception {
		// A non-numeric IRNumber fails with NumberFormatException, and the lock query shows that
		// region 2 was never made.
		assertTrue(((String) createRegion2("two").get("errorData")).contains("NumberFormatException"));
		assertEquals("Isolated region 2 does not exist", send("pecp2", "fetchInstance", "getIsRegionLocked", null).get("errorData"));
	}

	@Test
	public void initializingARegionEmptiesItsConfiguration() throws Exception {
		createRegion2("2");
		// Adds a queue so that initialization has something to clear. Its reply is not checked.
		send("pecp2", "createInstance", "processQueue", "{'name':'Claims','type':1}");
		assertEquals("success", send("pecp2", "processInitializeRegion", null, null).get("data"));
		JSONObject conf = (JSONObject) send("pecp2", "fetchInstance", "processSystemConfiguration", null).get("properties");
		assertEquals(0, ((JSONArray) ((JSONObject) conf.get("QueueDefinitions")).get("value")).size());
	}

	@Test
	public void removingTheDatabaseLeavesTheRegionUninitialized() throws Exception {
		createRegion2("2");
		// Only region 2 becomes uninitialized. Region 1 still reports initialized.
		assertEquals("success", send("pecp2", "processRemoveDatabase", null, null).get("data"));
		JSONObject r = send("pecp2", "fetchInstance", "processRegionAdministration", null);
		assertEquals("false", r.get("isRegionInitialized"));
		assertEquals("true", send("pecp1", "fetchInstance", "processRegionAdministration", null).get("isRegionInitialized"));
	}

	@Test
	public void removesARegion() throws Exception {
		createRegion2("2");
		assertEquals("success", send("pecp2", "processRemoveRegion", null, null).get("data"));
		assertEquals("Isolated region 2 does not exist", send("pecp2", "fetchInstance", "getIsRegionLocked", null).get("errorData"));
	}
}
