/*
 * Covers the fetchInstance, fetchProperty, createInstance, saveInstance and deleteInstance
 * requests against stored OS1 data. Most tests follow one cycle: template asks createInstance for
 * an unsaved object, save posts it with pending actions or dirty properties, fetch reads the
 * stored state back, and delete removes what the test made. Multipart tests send saveInstance
 * through postMultipart, where actionProperties describe content elements or binary values whose
 * bytes come from named upload parts or from inline strings. The error test checks that bad fields
 * are reported in errorData.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.HostClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class P8InstanceMediatorTest {
	private HostClient host;
	/**
	 * Object id of the OS1 object store, fetched at domain level in signIn and used as objectStore
	 * by fetch, template and most deletes.
	 */
	private String os;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
		os = (String) host.fetch("ObjectStore", "OS1", null).get("objectId");
	}

	private static void setValue(JSONObject object, String name, Object value) {
		((JSONObject) ((JSONObject) object.get("properties")).get(name)).put("value", value);
	}

	private JSONObject fetch(String classId, Object objectId) throws Exception {
		// objectId is concatenated as text, so it may be an id taken from a reply or a name such
		// as Invoice 1002.
		return host.call("fetchInstance", "{SourceSpecification:{classId:'" + classId + "',objectId:'" + objectId + "',objectStore:'" + os + "'}}");
	}

	/** The unsaved object that createInstance gives (in OS1 where the factory takes a scope). */
	private JSONObject template(String factory, String classId) throws Exception {
		// The factory name is appended to com.fentanix.api.core.Factory., so CustomObject,
		// Document, IsolatedRegion or AccessPermission select the nested factory to use.
		return host.call("createInstance", "{SourceSpecification:{type:'createInstance',factory:'com.fentanix.api.core.Factory." + factory + "',parentId:'" + os
				+ "',extraArgs:{classId:'" + classId + "'}}}");
	}

	private JSONObject save(JSONObject data, String fields) throws Exception {
		// fields carries request-level settings such as pendingActions, dirtyProps or
		// actionProperties, and the object itself goes in data.
		JSONObject req = host.request("saveInstance", fields);
		req.put("data", data);
		return JSONObject.parse(host.post(req));
	}

	/** A new object of OS1, saved and fetched back. */
	private JSONObject created(String factory, String classId) throws Exception {
		JSONObject template = template(factory, classId);
		// The save reply is not checked, so a failed create only shows up in the fetch that
		// follows.
		save(template, "{pendingActions:[{type:'CreateAction',params:{}}]}");
		return fetch(classId, template.get("objectId"));
	}

	private JSONObject delete(String classId, Object objectId, String objectStore) throws Exception {
		// Domain-level objects pass an empty objectStore.
		return host.call("deleteInstance", "{TargetSpecification:{classId:'" + classId + "',objectId:'" + objectId + "',objectStore:'" + objectStore + "'}}");
	}

	@Test
	public void fetchesAnObjectOfTheObjectStoreAndTheDomain() throws Exception {
		JSONObject invoice = host.call("fetchInstance", "{SourceSpecification:{classId:'Invoice',objectId:'Invoice 1002',objectStore:'" + os
				+ "'},PropertyFilter:{IncludeProperties:[{propNameOrType:'InvoiceNumber'}]}}");
		assertEquals(os, invoice.get("objectStore"));
		assertEquals("1002", value(invoice, "InvoiceNumber"));
		// Only InvoiceNumber was requested in the filter, so Amount is absent from the reply.
		assertNull(((JSONObject) invoice.get("properties")).get("Amount"));
		JSONObject domain = host.call("fetchInstance", "{SourceSpecification:{classId:'Domain',objectId:'P8Domain'}}");
		assertEquals("P8Domain", value(domain, "Name"));
	}

	@Test
	public void fetchPropertyPagesASetAndGivesAList() throws Exception {
		// maxElements 1 gives one SubFolders entry per page; an empty continueFrom starts from the
		// beginning, and the token from the first reply fetches the next page.
		String page = "{SourceSpecification:{classId:'Folder',objectId:'/',propertyId:'SubFolders',objectStore:'" + os + "',maxElements:'1',continueFrom:'%s'}}";
		JSONObject first = host.call("fetchProperty", String.format(page, ""));
		JSONArray next = (JSONArray) host.call("fetchProperty", String.format(page, first.get("continueFrom"))).get("value");
		assertEquals(1, ((JSONArray) first.get("value")).size());
		assertEquals(1, next.size());
		// The two pages must hold different folders, so the root needs at least two subfolders.
		assertNotEquals(((JSONObject) ((JSONArray) first.get("value")).get(0)).get("objectId"), ((JSONObject) next.get(0)).get("objectId"));
		JSONObject list = host.call("fetchProperty",
				"{SourceSpecification:{classId:'Document',objectId:'Supply contract',propertyId:'ContentElements',objectStore:'" + os + "'}}");
		// ContentElements comes back as a whole list in value, without paging fields.
		assertEquals("supply.txt", value(((JSONArray) list.get("value")).get(0), "RetrievalName"));
	}

	@Test
	public void createInstanceGivesATemplateThatSavesWithItsCreateAction() throws Exception {
		JSONObject invoice = template("CustomObject", "Invoice");
		setValue(invoice, "InvoiceNumber", "3001");
		// Saving the template with a CreateAction stores it under the objectId that createInstance
		// assigned, which the fetch below relies on.
		assertEquals("success", save(invoice, "{pendingActions:[{type:'CreateAction',params:{classId:'Invoice'}}]}").get("data"));
		assertEquals("3001", value(fetch("Invoice", invoice.get("objectId")), "InvoiceNumber"));

		JSONObject region = template("IsolatedRegion", null);
		// An isolated region belongs to the domain, so its template has no objectStore, and it is
		// later fetched and deleted without one.
		assertNull(region.get("objectStore"));
		setValue(region, "IsolatedRegionNumber", 7);
		save(region, "{pendingActions:[{type:'CreateAction',params:{}}]}");
		JSONObject stored = host.call("fetchInstance", "{SourceSpecification:{classId:'IsolatedRegion',objectId:'" + region.get("objectId") + "'}}");
		// The 7 sent as an int reads back as the Long 7 that JSON parsing yields.
		assertEquals(7L, value(stored, "IsolatedRegionNumber"));

		JSONObject permission = template("AccessPermission", null);
		assertEquals("AccessPermission", permission.get("classId"));
		// The permission template is only inspected and never saved, so it needs no delete.
		assertTrue(((JSONObject) permission.get("properties")).containsKey("GranteeName"));
		delete("Invoice", invoice.get("objectId"), os);
		delete("IsolatedRegion", region.get("objectId"), "");
	}

	@Test
	public void saveInstanceWritesTheDirtyProperties() throws Exception {
		JSONObject invoice = created("CustomObject", "Invoice");
		setValue(invoice, "InvoiceNumber", "3002");
		setValue(invoice, "Amount", 5.5);
		// Only Amount is listed as dirty, so the locally set InvoiceNumber 3002 is not written and
		// reads back as null.
		save(invoice, "{dirtyProps:['Amount']}");
		JSONObject saved = fetch("Invoice", invoice.get("objectId"));
		assertEquals(5.5, value(saved, "Amount"));
		assertNull(value(saved, "InvoiceNumber"));
		delete("Invoice", invoice.get("objectId"), os);
	}

	@Test
	public void multipartSaveAddsAndUpdatesUploadedContentElements() throws Exception {
		// respondAsHtml makes the reply the JSON wrapped in an html textarea, as the assertion
		// below shows; the href lease.txt names the upload part.
		JSONObject req = host.request("saveInstance", "{respondAsHtml:true,pendingActions:[{type:'CreateAction',params:{}}],actionProperties:[{propertyName:'ContentElements',"
				+ "value:[{dependentAction:0,originalIndex:-1,newIndex:0,value:{classId:'ContentTransfer',properties:{Content:{type:'ContentData',value:{type:'InlineContent',"
				+ "href:'lease.txt'}},ContentType:{value:'text/plain'},RetrievalName:{value:'lease.txt'}}}}]}]}");
		JSONObject doc = template("Document", "Contract");
		req.put("data", doc);
		assertEquals("<html><body><textarea>{\"data\":\"success\"}</textarea></body></html>", host.postMultipart(req, Map.of("lease.txt", "The tenant pays rent.")));
		JSONObject element = (JSONObject) ((JSONArray) value(fetch("Contract", doc.get("objectId")), "ContentElements")).get(0);
		assertEquals("The tenant pays rent.", new String(Base64.getDecoder().decode((String) value(element, "Content"))));

		// dependentAction 3 with originalIndex 0 updates the existing first element, sending only
		// a new RetrievalName.
		req = host.request("saveInstance", "{actionProperties:[{propertyName:'ContentElements',value:[{dependentAction:3,originalIndex:0,newIndex:0,"
				+ "value:{classId:'ContentTransfer',properties:{RetrievalName:{value:'lease-2.txt'}}}}]}]}");
		// The second save uses the freshly fetched document so that its content element exists at
		// originalIndex 0.
		req.put("data", fetch("Contract", doc.get("objectId")));
		host.postMultipart(req, Map.of());
		element = (JSONObject) ((JSONArray) value(fetch("Contract", doc.get("objectId")), "ContentElements")).get(0);
		assertEquals("lease-2.txt", value(element, "RetrievalName"));
		// ContentType was not part of the update, so the element keeps text/plain.
		assertEquals("text/plain", value(element, "ContentType"));
		delete("Contract", doc.get("objectId"), os);
	}

	@Test
	public void multipartSaveUpdatesAContentElementByItsOriginalIndex() throws Exception {
		// %<s reuses the file name as both the inline content value and the RetrievalName; no
		// upload part is needed, hence the empty maps below.
		String add = "{dependentAction:0,originalIndex:-1,newIndex:%d,value:{classId:'ContentTransfer',properties:{Content:{type:'ContentData',value:{type:'InlineStringContent',"
				+ "value:'%s'}},RetrievalName:{value:'%<s'}}}}";
		JSONObject doc = template("Document", "Contract");
		JSONObject req = host.request("saveInstance", "{pendingActions:[{type:'CreateAction',params:{}}],actionProperties:[{propertyName:'ContentElements',value:["
				+ String.format(add, 0, "a.txt") + "," + String.format(add, 1, "b.txt") + "]}]}");
		req.put("data", doc);
		host.postMultipart(req, Map.of());
		// Against elements a.txt and b.txt, dependentAction 2 with newIndex -1 removes element 0
		// and dependentAction 3 renames element 1, so one element named b-2.txt remains.
		req = host.request("saveInstance", "{actionProperties:[{propertyName:'ContentElements',value:[{dependentAction:2,originalIndex:0,newIndex:-1,value:{classId:'ContentTransfer',"
				+ "properties:{}}},{dependentAction:3,originalIndex:1,newIndex:1,value:{classId:'ContentTransfer',properties:{RetrievalName:{value:'b-2.txt'}}}}]}]}");
		req.put("data", fetch("Contract", doc.get("objectId")));
		// Without respondAsHtml the multipart reply is plain JSON.
		assertEquals("{\"data\":\"success\"}", host.postMultipart(req, Map.of()));
		JSONArray elements = (JSONArray) value(fetch("Contract", doc.get("objectId")), "ContentElements");
		assertEquals(1, elements.size());
		assertEquals("b-2.txt", value(elements.get(0), "RetrievalName"));
		delete("Contract", doc.get("objectId"), os);
	}

	@Test
	public void multipartSaveSetsBinaryPropertiesFromUploads() throws Exception {
		JSONObject invoice = created("CustomObject", "Invoice");
		// Stamp takes its bytes from the part named stamp; Scans gets item 0 from the part scan
		// and item 1 from inline text holding the Base64 of page 2.
		JSONObject req = host.request("saveInstance", "{actionProperties:[{propertyName:'Stamp',type:'SingletonBinary',value:'stamp'},{propertyName:'Scans',type:'ListOfBinary',"
				+ "value:[{type:'InlineContent',href:'scan'},{type:'InlineStringContent',value:'" + Base64.getEncoder().encodeToString("page 2".getBytes()) + "'}]}]}");
		req.put("data", invoice);
		host.postMultipart(req, Map.of("stamp", "PAID", "scan", "page 1"));
		JSONObject saved = fetch("Invoice", invoice.get("objectId"));
		// Binary values come back Base64-encoded, so they are decoded before comparing.
		assertEquals("PAID", new String(Base64.getDecoder().decode((String) value(saved, "Stamp"))));
		JSONArray scans = (JSONArray) value(saved, "Scans");
		assertEquals("page 1", new String(Base64.getDecoder().decode((String) scans.get(0))));
		assertEquals("page 2", new String(Base64.getDecoder().decode((String) scans.get(1))));
		delete("Invoice", invoice.get("objectId"), os);
	}

	@Test
	public void pendingActionsCheckOutAndCheckInADocument() throws Exception {
		JSONObject doc = created("Document", "Document");
		// reservationType 1 is the code that getFnConstants maps to EXCLUSIVE; the checkout
		// creates a reservation object, which is then read from the Reservation property.
		save(doc, "{pendingActions:[{type:'CheckoutAction',params:{reservationType:'1'}}]}");
		Object reservation = ((JSONObject) value(fetch("Document", doc.get("objectId")), "Reservation")).get("objectId");
		// Checking in the reservation as a major version makes it version 1 and the current
		// version, and the original stops being current.
		save(fetch("Document", reservation), "{pendingActions:[{type:'CheckinAction',params:{checkinMinorVersion:false}}]}");
		JSONObject checkedIn = fetch("Document", reservation);
		assertEquals(1L, value(checkedIn, "MajorVersionNumber"));
		assertEquals(Boolean.TRUE, value(checkedIn, "IsCurrentVersion"));
		assertEquals(Boolean.FALSE, value(fetch("Document", doc.get("objectId")), "IsCurrentVersion"));
		// Both versions are deleted, the reservation first.
		delete("Document", reservation, os);
		delete("Document", doc.get("objectId"), os);
	}

	@Test
	public void deleteInstanceRemovesTheObject() throws Exception {
		JSONObject invoice = created("CustomObject", "Invoice");
		assertEquals("success", delete("Invoice", invoice.get("objectId"), os).get("data"));
		// Fetching a deleted object is answered with errorCode E_OBJECT_NOT_FOUND in the reply
		// JSON.
		assertEquals("E_OBJECT_NOT_FOUND", fetch("Invoice", invoice.get("objectId")).get("errorCode"));
	}

	@Test
	public void answersInputMistakesWithTheErrorJson() throws Exception {
		// A non-numeric maxRecursion surfaces the Java number-parsing message For input string.
		assertEquals("For input string: \"x\"", host.call("fetchInstance", "{SourceSpecification:{classId:'Domain',objectId:'P8Domain'},PropertyFilter:{maxRecursion:'x'}}").get("errorData"));
		assertEquals("For input string: \"abc\"",
				host.call("fetchProperty", "{SourceSpecification:{classId:'Folder',objectId:'/',propertyId:'SubFolders',objectStore:'" + os + "',maxElements:'abc'}}").get("errorData"));
		assertEquals("java.lang.UnsupportedOperationException: unknow create operation, type=other",
				host.call("createInstance", "{SourceSpecification:{type:'other'}}").get("errorData"));
		// An unknown pending action type is reported in errorData, even when the target object
		// exists.
		assertEquals("pendingAction not implemented for Bogus", save(fetch("Invoice", "Invoice 1002"), "{pendingActions:[{type:'Bogus',params:{}}]}").get("errorData"));
		assertTrue(((String) host.call("deleteInstance", "{}").get("errorData")).startsWith("java.lang.NullPointerException"));
	}
}
