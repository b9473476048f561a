/*
 * Drives the batchUpdates request end to end through a signed-in HostClient, checking how a batch
 * of object saves succeeds or fails in non-transactional, transactional and multipart form. Each
 * test builds items with item, sends them with batch or postMultipart, and reads results back with
 * fetch against the OS1 object store, whose id signIn stores in os before any test runs. Every id
 * that newId makes with a class also queues a DeleteAction item in created. deleteCreated sends
 * those items as one non-transactional batch after the test.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.HostClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class P8BatchMediatorTest {
	private HostClient host;

	private String os;

	/**
	 * Holds DeleteAction items for objects the current test may create; newId fills it and only
	 * deleteCreated uses it, and JUnit makes a fresh instance per test, so each test starts with
	 * it empty.
	 */
	private final List<JSONObject> created = new ArrayList<>();

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
		os = objectStoreId(host);
	}

	@After
	public void deleteCreated() throws Exception {
		// Skipped when no object was registered; the batch is non-transactional, so one failing
		// delete does not hold back the others.
		if (!created.isEmpty())
			batch(false, created.toArray(new JSONObject[0]));
	}

	@Test
	public void nonTransactionalBatchSavesEachItemOnItsOwn() throws Exception {
		String a = newId("Invoice"), b = newId("Invoice");
		// The third item reuses id a with an unknown action type, so in this non-transactional
		// batch it alone fails: numSuccess is 2, numFailed is 1, and a keeps Amount 1.5 rather
		// than 9.0.
		JSONObject reply = batch(false, item("Invoice", a, 1.5, "CreateAction"), item("Invoice", b, 2.5, "CreateAction"), item("Invoice", a, 9.0, "Bogus"));
		assertEquals(2L, reply.get("numSuccess"));
		assertEquals(1L, reply.get("numFailed"));
		assertEquals("pendingAction not implemented for Bogus", ((JSONArray) reply.get("errorData")).get(0));
		assertEquals(1.5, amount(a));
		assertEquals(2.5, amount(b));
	}

	@Test
	public void transactionalBatchSavesAllOrNone() throws Exception {
		String a = newId("Invoice"), b = newId("Invoice");
		assertEquals("success", batch(true, item("Invoice", a, 1.0, "CreateAction"), item("Invoice", b, 2.0, "CreateAction")).get("data"));
		// The second id has a null class, so it is not registered for deletion and names no stored
		// object; that item fails with Requested item not found, and because the batch is
		// transactional the update of a to 5.0 is dropped as well, leaving 1.0 and 2.0.
		JSONObject reply = batch(true, item("Invoice", a, 5.0, null), item("Invoice", newId(null), 6.0, null));
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertTrue(((String) ((JSONArray) reply.get("errorData")).get(0)).startsWith("Requested item not found"));
		assertEquals(1.0, amount(a));
		assertEquals(2.0, amount(b));
	}

	@Test
	public void multipartBatchAppliesEachItemsUploads() throws Exception {
		JSONObject doc = item("Document", newId("Document"), null, "CreateAction");
		// The ContentElements action adds one element (originalIndex -1, newIndex 0) whose content
		// href notes.txt names the multipart part supplied below.
		doc.put("actionProperties", JSONArray.parse("[{\"propertyName\":\"ContentElements\",\"value\":[{\"dependentAction\":0,\"originalIndex\":-1,\"newIndex\":0,"
				+ "\"value\":{\"classId\":\"ContentTransfer\",\"properties\":{\"Content\":{\"type\":\"ContentData\",\"value\":{\"type\":\"InlineContent\",\"href\":\"notes.txt\"}},"
				+ "\"ContentType\":{\"value\":\"text/plain\"},\"RetrievalName\":{\"value\":\"notes.txt\"}}}}]}]"));
		JSONObject req = host.request("batchUpdates");
		req.put("refreshMode", true);
		req.put("transactional", false);
		req.put("data", new JSONArray());
		((JSONArray) req.get("data")).add(doc);
		assertEquals("success", JSONObject.parse(host.postMultipart(req, Map.of("notes.txt", "uploaded notes"))).get("data"));
		// doc still holds the object id that item gave it, which is how the saved document is
		// found again.
		JSONObject element = (JSONObject) ((JSONArray) value(fetch(host, "Document", (String) ((JSONObject) doc.get("object")).get("objectId"), os), "ContentElements")).get(0);
		// Fetched content arrives Base64-encoded, so it is decoded before comparing with the
		// uploaded text.
		assertEquals("uploaded notes", new String(Base64.getDecoder().decode((String) value(element, "Content"))));
	}

	@Test
	public void batchRetrievalsIsNotImplemented() throws Exception {
		assertEquals("not implemented yet", JSONObject.parse(host.post(host.request("batchRetrievals"))).get("errorData"));
	}

	/** A new object id; with a class, the object is deleted after the test. */
	private String newId(String cls) throws Exception {
		// Braced upper-case UUID text, the form object ids take in these requests; being random,
		// each call gives a fresh id.
		String id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		if (cls != null)
			created.add(item(cls, id, null, "DeleteAction"));
		return id;
	}

	/** A batch item: the object with its Amount (if given, then dirty) and one pending action (if given). */
	private JSONObject item(String cls, String id, Double amount, String action) throws Exception {
		// Built as JSON text, so cls, id and os must not contain quotes. For item("Invoice", a,
		// 1.5, "CreateAction") the result carries Amount as a SINGLE DOUBLE 1.5, one CreateAction
		// whose params hold classId Invoice, and dirtyProps ["Amount"]; with amount null the
		// properties and dirtyProps are empty, and with action null so is pendingActions.
		return JSONObject.parse("{\"object\":{\"classId\":\"" + cls + "\",\"objectId\":\"" + id + "\",\"objectStore\":\"" + os + "\",\"properties\":{"
				+ (amount == null ? "" : "\"Amount\":{\"type\":\"DOUBLE\",\"cardinality\":\"SINGLE\",\"value\":" + amount + "}") + "}},\"pendingActions\":["
				+ (action == null ? "" : "{\"type\":\"" + action + "\",\"params\":{\"classId\":\"" + cls + "\"}}") + "],\"dirtyProps\":[" + (amount == null ? "" : "\"Amount\"") + "]}");
	}

	private JSONObject batch(boolean transactional, JSONObject... items) throws Exception {
		JSONObject req = host.request("batchUpdates");
		req.put("refreshMode", true);
		req.put("transactional", transactional);
		JSONArray data = new JSONArray();
		for (JSONObject item : items)
			data.add(item);
		req.put("data", data);
		// The reply text is parsed into the object whose numSuccess, numFailed, hasError,
		// errorData and data fields the tests read.
		return JSONObject.parse(host.post(req));
	}

	private Object amount(String id) throws Exception {
		return value(fetch(host, "Invoice", id, os), "Amount");
	}

	/** The engine-object JSON of an object (by id or name) of the object store, or of the domain when os is null. */
	static JSONObject fetch(HostClient host, String cls, String id, String os) throws Exception {
		JSONObject req = host.request("fetchInstance");
		// With os null the objectStore key is left out, which addresses the domain instead of an
		// object store.
		req.put("SourceSpecification", JSONObject.parse("{\"classId\":\"" + cls + "\",\"objectId\":\"" + id + "\"" + (os == null ? "" : ",\"objectStore\":\"" + os + "\"") + "}"));
		req.put("PropertyFilter", JSONObject.parse("{\"maxRecursion\":\"0\"}"));
		return JSONObject.parse(host.post(req));
	}

	static String objectStoreId(HostClient host) throws Exception {
		// Looks up the object store named OS1 at domain level and returns its objectId, the value
		// that item and amount pass as objectStore.
		return (String) fetch(host, "ObjectStore", "OS1", null).get("objectId");
	}
}
