/*
 * Tests the roster, queue and event log searches of region 1, and opens work items by the numbers
 * those searches return. search builds a vw*Search request with pageSize, continueFrom and a
 * searchRequest object, and posts it through PEVWSessionTest's shared host. When IsGetCount is
 * false, data holds a page whose last element is a terminator with a type and, between pages, a
 * continueFrom. When IsGetCount is true, data holds a count. Opened items are fetched with
 * PE_AdHocAPICall through PEVWSessionTest.data.
 */
package com.fentanix.acce.mediator.process;

import static com.fentanix.acce.mediator.process.PEVWSessionTest.data;
import static com.fentanix.acce.mediator.process.PEVWSessionTest.property;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Queue, roster and event log searches of region 1, and work items opened from them, through the host runner. */
public class PEWorkSearchTest {
	@BeforeClass
	public static void signIn() throws Exception {
		// Signs in the shared PEVWSessionTest host, because every request in this class is built
		// and posted through it.
		PEVWSessionTest.signIn();
	}

	private static JSONObject search(String request, String entity, String filter, boolean count, String pageSize, String continueFrom) throws Exception {
		JSONObject req = PEVWSessionTest.host.request(request);
		req.put("connPoint", "pecp1");
		req.put("pageSize", pageSize);
		req.put("continueFrom", continueFrom);
		JSONObject s = new JSONObject();
		s.put("entityName", entity);
		s.put("filter", filter);
		s.put("queryFlags", 0);
		s.put("IsGetCount", count);
		s.put("fetchType", 2);
		req.put("searchRequest", s);
		return JSONObject.parse(PEVWSessionTest.host.post(req));
	}

	/** The subjects of a page's elements, then its terminator's type. */
	private static List<Object> subjects(JSONArray page) {
		List<Object> r = new ArrayList<Object>();
		// subList leaves out the terminator. The page must hold at least that one element, or the
		// index -1 throws.
		for (Object o : page.subList(0, page.size() - 1))
			r.add(property(o, "Subject"));
		r.add(((JSONObject) page.get(page.size() - 1)).get("type"));
		return r;
	}

	@Test
	public void pagesTheRosterItemsThatMatchAFilter() throws Exception {
		List<Object> all = new ArrayList<Object>();
		String from = "";
		// end is null on the first pass. After each page, the terminator's continueFrom is passed
		// to the next request, and the loop stops once the type is not EndOfPage. With a page size
		// of 1 this gives Hotel, Dinner, then a page holding only EndOfCollection.
		for (JSONObject end = null; end == null || "EndOfPage".equals(end.get("type")); from = (String) end.get("continueFrom")) {
			JSONArray page = (JSONArray) search("vwrosterSearch", "DefaultRoster", "Amount > 50", false, "1", from).get("data");
			all.addAll(subjects(page));
			end = (JSONObject) page.get(page.size() - 1);
		}
		assertEquals(Arrays.asList("Hotel", "EndOfPage", "Dinner", "EndOfPage", "EndOfCollection"), all);
	}

	@Test
	public void countsTheQueueItemsThatMatchAFilter() throws Exception {
		// With IsGetCount true, data is a Long count rather than a page.
		assertEquals(1L, search("vwqueueSearch", "Approvals", "Customer = 'ACME'", true, "10", "").get("data"));
	}

	@Test
	public void pagesTheEventLogRecordsThatMatchAFilter() throws Exception {
		// The like filter is tested against F_Subject, and the records come back in the order
		// asserted, Taxi to the airport before Hotel.
		JSONArray page = (JSONArray) search("vwlogSearch", "DefaultEventLog", "F_Subject like '%o%'", false, "10", "").get("data");
		assertEquals(Arrays.asList("Taxi to the airport", "Hotel", "EndOfCollection"), subjects(page));
	}

	@Test
	public void aFloatBoundKeepsItsPrecision() throws Exception {
		JSONObject req = PEVWSessionTest.host.request("vwrosterSearch");
		req.put("connPoint", "pecp1");
		req.put("pageSize", "10");
		req.put("searchRequest", JSONObject.parse("{\"entityName\":\"DefaultRoster\",\"indexName\":\"ByAmount\",\"filter\":\"F_Subject = 'Dinner'\","
				+ "\"queryFlags\":0,\"IsGetCount\":true,\"fetchType\":2,\"firstValues\":[{\"fieldName\":\"Amount\",\"fieldType\":8,\"fieldMinValue\":94.999999}]}"));
		assertEquals(1L, JSONObject.parse(PEVWSessionTest.host.post(req)).get("data"));
	}

	@Test
	public void opensAWorkItemFoundByASearchThroughItsRoster() throws Exception {
		Object found = ((JSONArray) search("vwrosterSearch", "DefaultRoster", "F_Subject = 'Hotel'", false, "1", "").get("data")).get(0);
		// The WOBNumber from the search element opens the same item through its roster; the
		// unknown number 'none' answers an empty object, not an error.
		Object wob = data("PE_AdHocAPICall", "getProcessWorkObjectUsingRoster", "{'rosterName':'DefaultRoster','wobNum':'" + property(found, "WOBNumber") + "'}");
		assertEquals("Hotel", property(wob, "Subject"));
		assertEquals("Approvals", property(wob, "CurrentQueueName"));
		assertTrue(((JSONObject) data("PE_AdHocAPICall", "getProcessWorkObjectUsingRoster", "{'rosterName':'DefaultRoster','wobNum':'none'}")).isEmpty());
	}

	@Test
	public void opensAWorkItemFoundByASearchThroughItsProcess() throws Exception {
		Object found = ((JSONArray) search("vwrosterSearch", "DefaultRoster", "F_Subject = 'Dinner'", false, "1", "").get("data")).get(0);
		// %d is later filled with the workClassId. Class 1 opens Dinner, while class 2 answers an
		// empty object.
		String params = "{'workSpaceId':1,'workClassId':%d,'workflowNumber':'" + property(found, "WorkflowNumber") + "','wobNum':'" + property(found, "WOBNumber") + "'}";
		assertEquals("Dinner", property(data("PE_AdHocAPICall", "getProcessWorkObjectUsingVWProcess", String.format(params, 1)), "Subject"));
		assertTrue(((JSONObject) data("PE_AdHocAPICall", "getProcessWorkObjectUsingVWProcess", String.format(params, 2))).isEmpty());
	}

	@Test
	public void refusesASearchWithoutSearchRequestOrWithAnUnknownFieldType() throws Exception {
		JSONObject req = PEVWSessionTest.host.request("vwqueueSearch");
		req.put("connPoint", "pecp1");
		req.put("pageSize", "10");
		// The first request has no searchRequest at all and must be refused with this exact
		// message.
		assertEquals("PESearchMediator: execute() - searchRequest is null", JSONObject.parse(PEVWSessionTest.host.post(req)).get("errorData"));
		JSONObject s = JSONObject.parse("{\"entityName\":\"Approvals\",\"queryFlags\":0,\"IsGetCount\":true,\"fetchType\":2,"
				+ "\"firstValues\":[{\"fieldType\":99,\"fieldMinValue\":\"x\"}]}");
		req.put("searchRequest", s);
		// Only the end of the message is checked, so any text in front of it is allowed.
		assertTrue(((String) JSONObject.parse(PEVWSessionTest.host.post(req)).get("errorData")).endsWith("field type not supported: 99"));
	}
}
