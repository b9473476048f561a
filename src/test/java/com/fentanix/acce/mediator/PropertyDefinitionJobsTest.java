/*
 * Drives property metadata jobs of adHocAPICall through the shared signed-in client of
 * ClassDefinitionJobsTest, whose request, adHoc, fetch, definition and subclass helpers build the
 * requests and read the results. Most tests make a fresh Invoice subclass or read a named
 * definition, send one or more jobs, then fetch again to check what was stored. Each save carries
 * the update sequence number of the last fetch, so a test must fetch again between two saves of
 * the same object. Reusing the old number makes the server answer the message built by stale.
 * Index and background search tests make their ids and names unique from System.nanoTime.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.HostClient.value;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.adHoc;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.definition;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.fetch;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.host;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.request;
import static com.fentanix.acce.mediator.ClassDefinitionJobsTest.subclass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Property metadata jobs of adHocAPICall on object store OS1 through the host runner: property, index and choice list definitions, background searches. */
public class PropertyDefinitionJobsTest {
	/**
	 * Property template id handed to createClassProperty; with datatype 1 the tests expect a
	 * binary definition named Logo whose PrimaryId equals this id.
	 */
	private static final String LOGO_PT = "{9A9D0000-0000-4000-8000-000000000003}";

	/**
	 * Signs the static client in once through ClassDefinitionJobsTest, because the request helpers
	 * here post through that class's shared host.
	 */
	@BeforeClass
	public static void signIn() throws Exception {
		ClassDefinitionJobsTest.signIn();
	}

	/**
	 * Expected error text for a save whose update sequence number no longer matches; usnCheck is
	 * the subject the server names, such as This class or Search result class, and replies hold it
	 * as a one-element list.
	 */
	private static String stale(String usnCheck) {
		return usnCheck + " has been updated since it was last retrieved and your changes cannot be saved. To make update, you will need to refresh and retry the operation.";
	}

	/** A row of the property grid: a definition as fetched or made, with its update type. */
	private static JSONObject row(JSONObject pd, String update) {
		// The update value marks the row: the tests use an empty string for an unchanged
		// definition, N for a new one and U for a changed one. Rows are later found with remove
		// and indexOf, which match by content, so a rebuilt row with the same id, update and
		// definition counts as the listed one.
		JSONObject row = new JSONObject();
		row.put("id", pd.get("objectId"));
		row.put("update", update);
		row.put("obj", pd);
		return row;
	}

	/** Saves a class's property grid, with the files of a multipart upload (none: a plain post). */
	private static JSONObject savePropertyDefinition(JSONObject cd, Object usn, List<JSONObject> rows, Map<String, String> files) throws Exception {
		// The usn goes into params as a quoted string, so passing 0 sends '0'. Only the property
		// grid is flagged as changed; tableDefinitionchanged is false and cdlist is empty.
		JSONObject req = request("savePropertyDefinition", "{'objectId':'" + cd.get("objectId") + "','USN':'" + usn + "','propertyDefinitionchanged':'true','tableDefinitionchanged':'false','cdlist':[]}");
		// pdlist is added to params after parsing because the rows are JSON objects, not text that
		// could go into the template.
		JSONArray pdlist = new JSONArray();
		pdlist.addAll(rows);
		((JSONObject) ((JSONObject) req.get("SourceSpecification")).get("params")).put("pdlist", pdlist);
		// A null files map takes a plain post; any other map, even an empty one, takes the
		// multipart path, with files keyed by the property's symbolic name as the tests use it.
		return JSONObject.parse(files == null ? host.post(req) : host.postMultipart(req, files));
	}

	/**
	 * Lists every definition of the class as an unchanged row, in the class's order. The save
	 * takes the whole grid, so a test removes a definition by leaving its row out.
	 */
	private static List<JSONObject> rows(JSONObject cd) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object pd : (JSONArray) value(cd, "PropertyDefinitions"))
			rows.add(row((JSONObject) pd, ""));
		return rows;
	}

	@Test
	public void makesAnUnsavedPropertyDefinitionFromATemplate() throws Exception {
		// Datatype 1 with the Logo template yields a binary definition; only the returned pd is
		// checked and nothing is saved.
		JSONObject pd = (JSONObject) adHoc("createClassProperty", "{'ptId':'" + LOGO_PT + "','datatype':'1'}").get("pd");
		assertEquals("PropertyDefinitionBinary", pd.get("classId"));
		assertEquals("Logo", value(pd, "SymbolicName"));
		assertEquals(LOGO_PT, value(pd, "PrimaryId"));
	}

	@Test
	public void makesNoPropertyDefinitionOfAnotherType() throws Exception {
		// Datatype 8 with the same binary template fails on the server, and errorData carries a
		// ClassCastException instead of a definition.
		assertTrue(((String) adHoc("createClassProperty", "{'ptId':'" + LOGO_PT + "','datatype':'8'}").get("errorData")).contains("ClassCastException"));
	}

	@Test
	public void addsChangesAndRemovesPropertiesWithAnUploadedBinaryDefault() throws Exception {
		String cls = subclass("Invoice");
		JSONObject cd = fetch("ClassDefinition", cls);
		List<JSONObject> rows = rows(cd);
		// Both new definitions come from createClassProperty and go in with update N after all
		// existing unchanged rows.
		rows.add(row((JSONObject) adHoc("createClassProperty", "{'ptId':'" + LOGO_PT + "','datatype':'1'}").get("pd"), "N"));
		String priority = (String) fetch("PropertyTemplate", "Priority").get("objectId");
		rows.add(row((JSONObject) adHoc("createClassProperty", "{'ptId':'" + priority + "','datatype':'6'}").get("pd"), "N"));
		// The upload key Logo matches the new definition's symbolic name, and its text PAID
		// becomes that definition's binary default.
		assertEquals("success", savePropertyDefinition(cd, cd.get("updateSequenceNumber"), rows, Map.of("Logo", "PAID")).get("data"));
		cd = fetch("ClassDefinition", cls);
		// The stored default comes back as Base64 of the UTF-8 bytes, so PAID is compared in its
		// Base64 form.
		assertEquals(Base64.getEncoder().encodeToString("PAID".getBytes(StandardCharsets.UTF_8)), value(definition(cd, "Logo"), "PropertyDefaultBinary"));

		// The class was fetched again above because the save moved its update sequence number.
		rows = rows(cd);
		// Leaving the Logo row out of the grid is what removes the definition on save.
		rows.remove(row(definition(cd, "Logo"), ""));
		// The Integer32 default is edited inside the fetched definition's properties, then its row
		// is swapped for one marked U.
		JSONObject changed = definition(cd, "Priority");
		((JSONObject) ((JSONObject) changed.get("properties")).get("PropertyDefaultInteger32")).put("value", 5);
		rows.set(rows.indexOf(row(changed, "")), row(changed, "U"));
		// An empty map still takes the multipart path, with no files.
		assertEquals("success", savePropertyDefinition(cd, cd.get("updateSequenceNumber"), rows, Map.of()).get("data"));
		cd = fetch("ClassDefinition", cls);
		assertNull(definition(cd, "Logo"));
		// The integer default comes back as a Long, hence 5L.
		assertEquals(5L, value(definition(cd, "Priority"), "PropertyDefaultInteger32"));
	}

	@Test
	public void addsABinaryPropertyWithoutAnUpload() throws Exception {
		String cls = subclass("Invoice");
		JSONObject cd = fetch("ClassDefinition", cls);
		List<JSONObject> rows = rows(cd);
		rows.add(row((JSONObject) adHoc("createClassProperty", "{'ptId':'" + LOGO_PT + "','datatype':'1'}").get("pd"), "N"));
		// A null files map posts without multipart, and the binary definition is still added with
		// no default uploaded.
		assertEquals("success", savePropertyDefinition(cd, cd.get("updateSequenceNumber"), rows, null).get("data"));
		assertTrue(definition(fetch("ClassDefinition", cls), "Logo") != null);
	}

	@Test
	public void savesNoPropertiesOverAStaleClass() throws Exception {
		JSONObject cd = fetch("ClassDefinition", subclass("Invoice"));
		// USN 0 does not match the fresh class's number, so the save is refused with one stale
		// error; the class is then looked up by symbolic name to show its number did not move.
		JSONObject reply = savePropertyDefinition(cd, 0, new ArrayList<JSONObject>(), Map.of());
		assertEquals(Arrays.asList(stale("This class")), reply.get("errorData"));
		assertEquals(cd.get("updateSequenceNumber"), fetch("ClassDefinition", (String) value(cd, "SymbolicName")).get("updateSequenceNumber"));
	}

	@Test
	public void removesPropertiesFromAClassAndItsSubclasses() throws Exception {
		// child is a subclass of parent, which is a subclass of Invoice, so both carry Invoice's
		// Paid definition.
		String parent = subclass("Invoice"), child = subclass(parent);
		JSONObject cd = fetch("ClassDefinition", parent);
		String params = "{'objectId':'" + cd.get("objectId") + "','USN':'" + cd.get("updateSequenceNumber") + "','pdlist':['Paid']}";
		// pdlist names the definitions to remove by symbolic name.
		assertEquals("success", adHoc("removePropertyDefinition", params).get("data"));
		assertNull(definition(fetch("ClassDefinition", parent), "Paid"));
		assertNull(definition(fetch("ClassDefinition", child), "Paid"));
		// Removal reaches the class and its subclasses but not Invoice above them.
		assertTrue(definition(fetch("ClassDefinition", "Invoice"), "Paid") != null);
		// The same params still carry the number from before the removal, so the repeat is refused
		// as stale.
		assertEquals(Arrays.asList(stale("This class")), adHoc("removePropertyDefinition", params).get("errorData"));
	}

	private static JSONObject index(String name, String... columns) throws Exception {
		// The low 48 bits of System.nanoTime, as 12 upper-case hex digits, fill the last group of
		// the GUID so each call gets a new id; for example, a masked value of 0x1A2B gives
		// 000000001A2B.
		String id = "{9A9D0000-0000-4000-8000-" + String.format("%012X", System.nanoTime() & 0xFFFFFFFFFFFFL) + "}";
		// The template is written with single quotes and turned into double quotes before parsing,
		// so name and columns must not contain a quote; columns are joined into the ColumnNames
		// list.
		return JSONObject.parse(("{'classId':'CmIndexDefinition','objectId':'" + id + "','properties':{'Id':{'type':'GUID','cardinality':'SINGLE','value':'" + id
				+ "'},'DisplayName':{'type':'STRING','cardinality':'SINGLE','value':'" + name + "'},'ColumnNames':{'type':'STRING','cardinality':'LIST','value':['"
				+ String.join("','", columns) + "']}}}").replace('\'', '"'));
	}

	private static JSONObject saveIndexes(JSONObject td, Object usn, String deleteId, JSONObject add) throws Exception {
		// Each call deletes exactly one index id and adds one index.
		JSONObject req = request("saveIndexDefinitionList", "{'objectId':'" + td.get("objectId") + "','USN':'" + usn + "','deleteIdList':[{'id':'" + deleteId + "'}],'addUpdateList':[]}");
		// The new index goes into the parsed addUpdateList as an item with status N.
		JSONObject item = new JSONObject();
		item.put("obj", add);
		item.put("status", "N");
		((JSONArray) ((JSONObject) ((JSONObject) req.get("SourceSpecification")).get("params")).get("addUpdateList")).add(item);
		return JSONObject.parse(host.post(req));
	}

	/**
	 * DisplayName of each index of the Invoice table, fetched fresh on every call.
	 */
	private static List<Object> indexNames() throws Exception {
		List<Object> l = new ArrayList<Object>();
		for (Object i : (JSONArray) value(fetch("TableDefinition", "Invoice table"), "IndexDefinitions"))
			l.add(value(i, "DisplayName"));
		return l;
	}

	@Test
	public void replacesTheIndexDefinitionsOfATable() throws Exception {
		JSONObject td = fetch("TableDefinition", "Invoice table"), byNumber = index("ByNumber", "INVOICE_NUMBER", "AMOUNT");
		// The first save asks to delete byNumber's own id, which is not stored yet, while adding
		// it, and still succeeds.
		assertEquals("success", saveIndexes(td, td.get("updateSequenceNumber"), byNumber.get("objectId").toString(), byNumber).get("data"));
		assertTrue(indexNames().contains("ByNumber"));
		// Fetched again so the next save carries the current update sequence number.
		td = fetch("TableDefinition", "Invoice table");
		// Deleting ByNumber and adding ByAmount in one save replaces one index with the other.
		assertEquals("success", saveIndexes(td, td.get("updateSequenceNumber"), byNumber.get("objectId").toString(), index("ByAmount", "AMOUNT")).get("data"));
		assertTrue(indexNames().contains("ByAmount"));
		assertFalse(indexNames().contains("ByNumber"));
		// td was not fetched again after the second save, so its number is stale; the save is
		// refused with the class wording and Late is not stored.
		assertEquals(Arrays.asList(stale("This class")), saveIndexes(td, td.get("updateSequenceNumber"), "{9A9D0000-0000-4000-8000-000000000000}", index("Late", "AMOUNT")).get("errorData"));
		assertFalse(indexNames().contains("Late"));
	}

	@Test
	public void localizesTheNameOfAChoice() throws Exception {
		JSONObject cl = fetch("ChoiceList", "Regions");
		// objectId of the second choice, at index 1, of the Regions list.
		Object choice = ((JSONObject) ((JSONArray) value(cl, "ChoiceValues")).get(1)).get("objectId");
		String entry = "{'_clist':'" + cl.get("objectId") + "','_choice':'" + choice + "','_locale':'de','_value':";
		// Two entries for the same choice and locale go in one list; the later value Sueden is the
		// one kept, as a single de display name.
		assertEquals("success", adHoc("saveLocalizedChoiceList", "{'objectId':'','clist':[" + entry + "'Sued'}," + entry + "'Sueden'}]}").get("data"));
		JSONArray names = (JSONArray) value(((JSONArray) value(fetch("ChoiceList", "Regions"), "ChoiceValues")).get(1), "DisplayNames");
		assertEquals(1, names.size());
		assertEquals("de", value(names.get(0), "LocaleName"));
		assertEquals("Sueden", value(names.get(0), "LocalizedText"));
		// Here _clist holds the choice's id instead of a list id, and the reply reports hasError.
		assertEquals(Boolean.TRUE, adHoc("saveLocalizedChoiceList", "{'clist':[{'_clist':'" + choice + "','_choice':'" + choice + "','_locale':'de','_value':'x'}]}").get("hasError"));
	}

	/**
	 * One property entry of the background search form; the tests pass isNew true only for a
	 * property not yet defined. Every field but name, datatype, cardinality and the string length
	 * of 64 is left empty.
	 */
	private static String property(String name, String datatype, boolean isNew) {
		return "{'displayName':'" + name + "','symbolicname':'" + name + "','isNew':" + isNew + ",'descriptiveText':'','datatype':'" + datatype + "','cardinality':'0',"
				+ "'primaryId':'','requiredClassId':'','reflectivePropertyId':'','allowsForeignObject':'','deletionAction':'','persistence':'','usesLongColumn':'',"
				+ "'settability':'','securityproxy':'','markingset':'','choicelist':'','maxStringLength':'64'}";
	}

	/**
	 * Symbolic names of the definitions after the first ProtectedPropertyCount ones. For example,
	 * a count of 20 over 22 definitions gives the names at positions 20 and 21.
	 */
	private static List<Object> custom(JSONObject cd) {
		List<Object> l = new ArrayList<Object>();
		JSONArray pds = (JSONArray) value(cd, "PropertyDefinitions");
		for (Object pd : pds.subList(((Number) value(cd, "ProtectedPropertyCount")).intValue(), pds.size()))
			l.add(value(pd, "SymbolicName"));
		return l;
	}

	@Test
	public void createsAndUpdatesABackgroundSearch() throws Exception {
		// nanoTime suffixes keep the search class, its result class and the new parameter property
		// distinct across runs.
		String bs = "InvoiceSearch" + System.nanoTime(), asr = bs + "Result", no = "InvoiceNo" + System.nanoTime();
		// Shared part of the form: bs_ fields describe the search class and asr_ fields its result
		// class, both with operation create, empty class ids and usn 0. The query refers to the
		// parameter as {?no}.
		String search = "{'bs_operation':'create','bs_classId':'','bs_usn':'0','bs_symbolicName':'" + bs + "','bs_displayName':'Invoice search','bs_descriptiveText':'',"
				+ "'bs_searchExpression':'SELECT InvoiceNumber FROM Invoice WHERE InvoiceNumber = {?" + no + "}','bs_enableSearchAcrossObjectStore':'false',"
				+ "'bs_allowStringTruncation':'true','bs_orderByGroupedProperties':'false','asr_operation':'create','asr_classId':'','asr_usn':'0',"
				+ "'asr_symbolicName':'" + asr + "','asr_displayName':'Invoice search result','asr_descriptiveText':'',";
		assertEquals("success", adHoc("saveBackgroundSearch", search + "'bs_queryParameters':[" + property(no, "8", true) + "," + property("Priority", "6", false)
				+ "],'asr_resultProperties':[" + property("InvoiceNumber", "8", false) + "]}").get("data"));
		JSONObject bsCd = fetch("ClassDefinition", bs), asrCd = fetch("ClassDefinition", asr);
		// The search class's SearchResults property must point at the new result class.
		assertEquals(asrCd.get("objectId"), value(definition(bsCd, "SearchResults"), "RequiredClassId"));
		assertEquals(Boolean.TRUE, value(definition(bsCd, "AllowStringTruncation"), "PropertyDefaultBoolean"));
		// The new parameter and Priority, in the order sent, are the only added definitions, and
		// Priority is expected to become required.
		assertEquals(Arrays.asList(no, "Priority"), custom(bsCd));
		assertEquals(Boolean.TRUE, value(definition(bsCd, "Priority"), "IsValueRequired"));
		assertEquals(Arrays.asList("InvoiceNumber"), custom(asrCd));

		// The update comes from the create text by exact substring swaps: both operations become
		// update with the fetched class ids, both usn values become the fetched numbers, and = {
		// becomes LIKE { in the query. Each swap needs search to keep those exact substrings.
		String update = search.replace("'create','bs_classId':''", "'update','bs_classId':'" + bsCd.get("objectId") + "'").replace("'create','asr_classId':''", "'update','asr_classId':'"
				+ asrCd.get("objectId") + "'").replace("'bs_usn':'0'", "'bs_usn':'" + bsCd.get("updateSequenceNumber") + "'")
				.replace("'asr_usn':'0'", "'asr_usn':'" + asrCd.get("updateSequenceNumber") + "'").replace("= {", "LIKE {");
		// The update keeps only the new parameter on the search class and adds it to the result
		// properties after InvoiceNumber.
		String params = update + "'bs_queryParameters':[" + property(no, "8", false) + "],'asr_resultProperties':[" + property("InvoiceNumber", "8", false) + ","
				+ property(no, "8", false) + "]}";
		assertEquals("success", adHoc("saveBackgroundSearch", params).get("data"));
		bsCd = fetch("ClassDefinition", bs);
		assertEquals("SELECT InvoiceNumber FROM Invoice WHERE InvoiceNumber LIKE {?" + no + "}", value(definition(bsCd, "SearchExpression"), "PropertyDefaultString"));
		// Leaving Priority out of the parameters removed it from the search class.
		assertEquals(Arrays.asList(no), custom(bsCd));
		assertEquals(Arrays.asList("InvoiceNumber", no), custom(fetch("ClassDefinition", asr)));
		// Repeating the same update reuses the old numbers; the reply holds one stale error,
		// naming the search result class.
		assertEquals(Arrays.asList(stale("Search result class")), adHoc("saveBackgroundSearch", params).get("errorData"));
	}
}
