/*
 * Runs PEVWWorkObject jobs on the work items of region 1 and then confirms each effect with a
 * fresh roster search. Each test starts and ends with TestRegions.restart(1), so every test sees
 * the same items even after changing queue definitions. To build a job, job first calls search
 * with the item's subject to find its F_WobNum and formats that number into the params. It then
 * swaps the quotes and posts the request as the chosen client. Two clients are signed in, p8admin
 * and alice, so that the lock tests can see how two users conflict.
 */
package com.fentanix.acce.mediator.process;

import static com.fentanix.acce.mediator.process.PEVWSessionTest.property;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.TestRegions;
import filenet.vw.api.VWSystemConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PEVWWorkObject jobs on the work items of region 1 (roster DefaultRoster) through the host runner,
 * each checked by a later roster search; region 1 starts anew around each test.
 */
public class PEVWWorkObjectTest {
	/**
	 * admin runs the searches and most of the jobs, while alice is used only to contend for a lock
	 * held by admin.
	 */
	private static HostClient admin, alice;

	@BeforeClass
	public static void signIn() throws Exception {
		admin = new HostClient();
		admin.signIn("p8admin");
		alice = new HostClient();
		alice.signIn("alice");
	}

	@Before
	@After
	public void restartRegion() throws Exception {
		TestRegions.restart(1);
	}

	/** The fields of the roster element with that subject, found by a roster search; null when none is found. */
	private static Map<Object, Object> search(String subject) throws Exception {
		JSONObject req = admin.request("vwrosterSearch");
		req.put("connPoint", "pecp1");
		req.put("pageSize", "10");
		// An empty continueFrom starts the search at the first page.
		req.put("continueFrom", "");
		req.put("searchRequest", JSONObject.parse("{\"entityName\":\"DefaultRoster\",\"filter\":\"F_Subject = '" + subject
				+ "'\",\"queryFlags\":0,\"IsGetCount\":false,\"fetchType\":2}"));
		JSONArray page = (JSONArray) JSONObject.parse(admin.post(req)).get("data");
		// A page that holds only its terminator entry means no match, and null is returned;
		// otherwise the fields of the first element are returned.
		return page.size() == 1 ? null : fields(page.get(0));
	}

	private static Map<Object, Object> fields(Object ser) {
		Map<Object, Object> r = new HashMap<Object, Object>();
		// Builds a map from field Name to Value out of the serialized Fields list; if two fields
		// share a name, the later one overwrites the earlier.
		for (Object f : (JSONArray) property(ser, "Fields"))
			r.put(property(f, "Name"), property(f, "Value"));
		return r;
	}

	/** A job's answer; in params (JSON with ' for ") %s stands for the number of the work item with that subject. */
	private static JSONArray job(HostClient client, String method, String subject, String params) throws Exception {
		JSONObject req = client.request("PEVWWorkObject");
		req.put("connPoint", "pecp1");
		JSONObject spec = new JSONObject();
		spec.put("apiMethod", method);
		// The format runs before the quote swap, so item's 'wobNum':'%s' gets the found number.
		// Any extra argument is ignored when params hold no %s. A subject that matches nothing
		// makes search return null, and the get then throws.
		spec.put("params", JSONObject.parse(String.format(params, search(subject).get("F_WobNum")).replace('\'', '"')));
		req.put("SourceSpecification", spec);
		return JSONArray.parse(client.post(req));
	}

	/** The work object of a job's only entry. */
	private static Object value(JSONArray reply) {
		// Uses the whole reply as the failure message and checks only the first entry.
		assertEquals(reply.toString(), "success", ((JSONObject) reply.get(0)).get("status"));
		return ((JSONObject) reply.get(0)).get("value");
	}

	private static String item(String extra) {
		// extra is inserted inside the single wobsArray entry, before its closing brace, so it
		// must start with a comma.
		return "'wobsArray':[{'rosterName':'DefaultRoster','wobNum':'%s'" + extra + "}]";
	}

	private static JSONArray lock(String subject) throws Exception {
		return job(admin, "processLockWorkObjects", subject, "{'isOverrideLock':false," + item("") + "}");
	}

	/** An item whose Amount (field 13 of the work object's fields) is set to the given number. */
	private static String amount(int amount) {
		// %1$s refers to the same formatted argument as the wobNum, so workObjectNum gets the same
		// number. The amount is added unquoted and is read as a JSON number.
		return item(",'instanceData':{'classId':'filenet.vw.api.VWWorkObject','workObjectNum':'%1$s','rosterName':'DefaultRoster',"
				+ "'properties':{'Fields':{'type':20,'value':[{'classId':'filenet.vw.api.VWDataField','_elementIndex':13,"
				+ "'properties':{'Value':{'type':3,'value':" + amount + "}}}]}}}");
	}

	private static Object lockUser(String subject) throws Exception {
		// The tests expect 1 while p8admin holds the lock and -1 once the lock is released.
		return search(subject).get("F_LockUser");
	}

	@Test
	public void lockTakesTheItemForTheUser() throws Exception {
		Object wob = value(lock("Hotel"));
		assertEquals(1L, property(wob, "LockedStatus"));
		assertEquals("p8admin", property(property(wob, "LockedUserPx"), "ParticipantName"));
		// Confirms through a new roster search that the lock is stored on the server, not only
		// reported in the reply.
		assertEquals(1L, lockUser("Hotel"));
	}

	@Test
	public void saveStoresChangedFieldsAndUnlocks() throws Exception {
		lock("Hotel");
		// isUnlock true makes the save job also release the lock that was taken just before.
		Object wob = value(job(admin, "processSaveWorkObjects", "Hotel", "{'isUnlock':true," + amount(333) + "}"));
		assertEquals(333L, fields(wob).get("Amount"));
		assertEquals(333L, search("Hotel").get("Amount"));
		assertEquals(-1L, lockUser("Hotel"));
	}

	@Test
	public void refreshSavesAndKeepsTheLock() throws Exception {
		lock("Hotel");
		// With isSave true the new Amount of 120 is stored, yet the lock is still held afterwards,
		// unlike in the save job.
		Object wob = value(job(admin, "processRefreshWorkObjects", "Hotel", "{'isSave':true," + amount(120) + "}"));
		assertEquals(120L, fields(wob).get("Amount"));
		assertEquals(120L, search("Hotel").get("Amount"));
		assertEquals(1L, lockUser("Hotel"));
	}

	@Test
	public void discardDropsTheLock() throws Exception {
		lock("Hotel");
		assertEquals(0L, property(value(job(admin, "processDiscardWorkObjects", "Hotel", "{" + item("") + "}")), "LockedStatus"));
		assertEquals(-1L, lockUser("Hotel"));
	}

	@Test
	public void unlockReleasesTheUsersLock() throws Exception {
		lock("Hotel");
		assertEquals(0L, property(value(job(admin, "processUnlockWorkObjects", "Hotel", "{'isSave':false," + item("") + "}")), "LockedStatus"));
		assertEquals(-1L, lockUser("Hotel"));
	}

	@Test
	public void completeMovesTheItemToItsNextStep() throws Exception {
		// The number is read before the item moves, so the workObject member of the reply can be
		// compared with it.
		String wob = (String) search("Taxi to the airport").get("F_WobNum");
		JSONArray reply = job(admin, "processCompleteWorkObjects", "Taxi to the airport",
				"{'isSave':false,'isOverrideLock':false," + item(",'newComment':'Receipt attached','newResponse':'Done'") + "}");
		assertEquals(Arrays.asList("success", wob), Arrays.asList(((JSONObject) reply.get(0)).get("status"), ((JSONObject) reply.get(0)).get("workObject")));
		assertEquals("Approve", search("Taxi to the airport").get("F_StepName"));
		// A refresh with isSave false only reads the item again, here to see the comment and the
		// queue after completion.
		Object read = value(job(admin, "processRefreshWorkObjects", "Taxi to the airport", "{'isSave':false," + item("") + "}"));
		assertEquals("Receipt attached", property(read, "Comment"));
		assertEquals("Approvals", property(read, "CurrentQueueName"));
	}

	@Test
	public void terminateRemovesTheItem() throws Exception {
		assertEquals("success", ((JSONObject) job(admin, "processTerminateWorkObjects", "Dinner", "{'isOverrideLock':false," + item("") + "}").get(0)).get("status"));
		assertNull(search("Dinner"));
	}

	@Test
	public void terminateReportsAnItemInASystemQueueOnce() throws Exception {
		// Deletes and recreates the Inbox queue definition and commits the change before the
		// terminate job runs; the restart after the test undoes it.
		VWSystemConfiguration c = admin.peSession("pecp1").fetchSystemConfiguration();
		c.deleteQueueDefinition("Inbox");
		c.createQueueDefinition("Inbox", 3);
		c.commit();
		JSONArray reply = job(admin, "processTerminateWorkObjects", "Taxi to the airport", "{'isOverrideLock':false," + item("") + "}");
		// Exactly one reply entry must come back for the terminated item.
		assertEquals(reply.toString(), 1, reply.size());
		assertEquals("success", ((JSONObject) reply.get(0)).get("status"));
		assertNull(search("Taxi to the airport"));
	}

	@Test
	public void reassignGivesTheItemToTheAssigneeWithAComment() throws Exception {
		Object wob = value(job(admin, "processReassignWorkObjects", "Hotel", "{'isOverrideLock':false,'isSave':false,'newAssignee':'bob',"
				+ "'domain':'o=acme,c=us','isDelegate':false," + item(",'newComment':'Bob knows Globex'") + "}"));
		assertEquals("Inbox", property(wob, "CurrentQueueName"));
		assertEquals("Bob knows Globex", property(wob, "Comment"));
		// 3 is the id that PEVWSessionTest's user lookup gives for bob, so the item is now bound
		// to the assignee.
		assertEquals(3L, search("Hotel").get("F_BoundUser"));
		assertEquals(-1L, lockUser("Hotel"));
	}

	@Test
	public void manageWorkflowGroupsReplacesTheMembersOfTheItemsGroups() throws Exception {
		// The NoSuchGroup entry, with its empty list, is sent as well, and the reply is not
		// checked. Only the later refresh and lock reads decide the test; isUnlock true leaves the
		// item unlocked.
		job(admin, "processManageWorkflowGroups", "Taxi to the airport", "{'isOverrideLock':false,'isSave':false,'isUnlock':true,'wfgArray':["
				+ "{'workflowGroupName':'Reviewers','participantList':[{'participantName':'alice'},{'participantName':'Editors'}]},"
				+ "{'workflowGroupName':'NoSuchGroup','participantList':[]}]," + item("") + "}");
		Object read = value(job(admin, "processRefreshWorkObjects", "Taxi to the airport", "{'isSave':false," + item("") + "}"));
		List<Object> members = new ArrayList<Object>();
		// The Value of the first WorkflowGroups entry is the list of participants, kept in the
		// order they were sent.
		for (Object p : (JSONArray) property(((JSONArray) property(read, "WorkflowGroups")).get(0), "Value"))
			members.add(property(p, "ParticipantName"));
		assertEquals(Arrays.asList("alice", "Editors"), members);
		assertEquals(-1L, lockUser("Taxi to the airport"));
	}

	@Test
	public void manageWorkflowGroupsAsTheTemplateShowsItSavesTheGroups() throws Exception {
		// Unlike the previous test, this job has no isUnlock key, and value asserts that the job
		// itself succeeded.
		value(job(admin, "processManageWorkflowGroups", "Taxi to the airport", "{'isOverrideLock':false,'isSave':false,'wfgArray':["
				+ "{'workflowGroupName':'Reviewers','participantList':[{'participantName':'alice'}]}]," + item("") + "}"));
		Object read = value(job(admin, "processRefreshWorkObjects", "Taxi to the airport", "{'isSave':false," + item("") + "}"));
		assertEquals("alice", property(((JSONArray) property(((JSONArray) property(read, "WorkflowGroups")).get(0), "Value")).get(0), "ParticipantName"));
	}

	@Test
	public void anItemLockedByAnotherUserIsTakenOnlyWithOverride() throws Exception {
		lock("Hotel");
		// The shared tail of both of alice's lock requests; only the isOverrideLock flag at the
		// front differs between them.
		String lock = item("") + "}";
		JSONArray refused = job(alice, "processLockWorkObjects", "Hotel", "{'isOverrideLock':false," + lock);
		assertEquals("failure", ((JSONObject) refused.get(0)).get("status"));
		// The refused request leaves admin's lock in place.
		assertEquals(1L, lockUser("Hotel"));
		assertEquals("alice", property(property(value(job(alice, "processLockWorkObjects", "Hotel", "{'isOverrideLock':true," + lock)), "LockedUserPx"), "ParticipantName"));
	}

	@Test
	public void reassignWithoutAssigneeFailsEachItem() throws Exception {
		// An empty newAssignee and domain give an error naming the item's number and do not leave
		// the item locked.
		JSONArray reply = job(admin, "processReassignWorkObjects", "Hotel", "{'isOverrideLock':false,'isSave':false,'newAssignee':'','domain':'','isDelegate':false," + item("") + "}");
		assertEquals("Invalid assignee for work object: " + search("Hotel").get("F_WobNum"), ((JSONObject) reply.get(0)).get("errorData"));
		assertEquals(-1L, lockUser("Hotel"));
	}

	@Test
	public void anUnknownItemFailsInBothTerminatePasses() throws Exception {
		// These params hold the literal wobNum 'none' and no %s, so the number looked up for Hotel
		// is never used. The reply holds two entries, and the second one carries the fetch error.
		JSONArray reply = job(admin, "processTerminateWorkObjects", "Hotel", "{'isOverrideLock':false,'wobsArray':[{'rosterName':'DefaultRoster','wobNum':'none'}]}");
		assertEquals(2, reply.size());
		assertEquals("cannot fetch work object : none", ((JSONObject) reply.get(1)).get("errorData"));
	}
}
