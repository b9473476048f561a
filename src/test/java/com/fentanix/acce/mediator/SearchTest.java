/*
 * Posts search requests through a HostClient signed in for each test and checks the replies. send
 * puts parsed JSON under a named field of a request. storeId turns a store name into its object id
 * through fetchInstance. values flattens an ObjectSet reply into one property per object, followed
 * by the continuation marker. Repository and principal searches are paged with pageSize and
 * continueFrom, bad numeric input comes back as exception text in errorData, and the last two
 * tests post adHocAPICall parseQueryExpression.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Searches, principal searches and the search editor's query parsing, through the host runner. */
public class SearchTest {
	/**
	 * JUnit makes a new instance for each test, so each test has its own client and sign-in.
	 */
	private final HostClient host;

	public SearchTest() throws Exception {
		host = new HostClient();
		host.signIn("alice");
	}

	/**
	 * Puts the parsed json under field, such as searchRequest or SourceSpecification, and parses
	 * the reply text.
	 */
	private JSONObject send(String name, String field, String json) throws Exception {
		JSONObject req = host.request(name);
		req.put(field, JSONObject.parse(json));
		return JSONObject.parse(host.post(req));
	}

	/**
	 * Looks up the store's objectId so the tests do not hard-code ids.
	 */
	private String storeId(String name) throws Exception {
		return (String) send("fetchInstance", "SourceSpecification", "{\"classId\":\"ObjectStore\",\"objectId\":\"" + name + "\"}").get("objectId");
	}

	/** The value of one property of each object of the set, then its continuation marker. */
	private static List<Object> values(JSONObject reply, String property) {
		// The tests expect an empty marker on the last page, so a result of Read me and an empty
		// string means one title and no more pages.
		JSONObject set = (JSONObject) reply.get("ObjectSet");
		List<Object> l = new ArrayList<>();
		for (Object o : (JSONArray) set.get("Object"))
			l.add(((JSONObject) ((JSONObject) ((JSONObject) o).get("properties")).get(property)).get("value"));
		l.add(((JSONObject) set.get("CollectionTerminator")).get("continueFrom"));
		return l;
	}

	@Test
	public void fetchObjectsPagesTheMatchesOfOneStoreInOrder() throws Exception {
		// With pageSize 1 and titles descending, the first page is Supply contract with marker 1.
		// Continuing from 1 gives Read me and an empty marker, so only two of the three names
		// match.
		String search = "{\"operation\":\"fetchObjects\",\"searchSQL\":\"SELECT d.Id FROM Document d WHERE d.ContentSize > 0 AND d.Name IN"
				+ " ('Read me', 'Supply contract', 'Price list') ORDER BY d.DocumentTitle DESC\",\"pageSize\":\"1\",\"continuable\":true,"
				+ "\"objectStoreIds\":[\"" + storeId("OS1") + "\"],"
				+ "\"PropertyFilter\":{\"IncludeProperties\":[{\"propNameOrType\":\"DocumentTitle\"}]}";
		assertEquals(List.of("Supply contract", "1"), values(send("repositorySearch", "searchRequest", search + "}"), "DocumentTitle"));
		assertEquals(List.of("Read me", ""), values(send("repositorySearch", "searchRequest", search + ",\"continueFrom\":\"1\"}"), "DocumentTitle"));
	}

	@Test
	public void fetchRowsMergesStoresInOrder() throws Exception {
		// Rows of both stores come back as one list sorted by the alias t, which is also each
		// row's property key. Read me is excluded and both matches fit in one page of 5, hence the
		// empty marker.
		JSONObject reply = send("repositorySearch", "searchRequest", "{\"operation\":\"fetchRows\",\"searchSQL\":\"SELECT DocumentTitle t FROM Document"
				+ " WHERE DocumentTitle IN ('Read me', 'Supply contract', 'Price list') AND DocumentTitle <> 'Read me' ORDER BY DocumentTitle\","
				+ "\"pageSize\":\"5\",\"continuable\":true,\"objectStoreIds\":[\""
				+ storeId("OS1") + "\",\"" + storeId("OS2") + "\"]}");
		assertEquals(List.of("Price list", "Supply contract", ""), values(reply, "t"));
	}

	@Test
	public void repositorySearchRefusesAnUnknownOperation() throws Exception {
		JSONObject reply = send("repositorySearch", "searchRequest", "{\"operation\":\"fetch\",\"searchSQL\":\"SELECT Id FROM Document\","
				+ "\"pageSize\":\"1\",\"continuable\":true,\"objectStoreIds\":[\"" + storeId("OS1") + "\"]}");
		// The reply holds the exception text exactly.
		assertEquals("java.lang.UnsupportedOperationException: should not get here.", reply.get("errorData"));
	}

	@Test
	public void fetchesTheNamedClassDescriptions() throws Exception {
		JSONObject reply = send("fetchSearchableClassDescriptions", "searchRequest", "{\"classNames\":[\"Invoice\",\"Contract\"],"
				+ "\"objectStoreIds\":[\"" + storeId("OS1") + "\"]}");
		List<Object> names = values(reply, "SymbolicName");
		// Two class names give three entries: the two names and the continuation marker.
		assertEquals(3, names.size());
		assertTrue(names.containsAll(List.of("Invoice", "Contract")));
	}

	@Test
	public void classDescriptionsNeedAnIntegerMergeMode() throws Exception {
		// mergeMode must parse as an integer.
		JSONObject reply = send("fetchSearchableClassDescriptions", "searchRequest", "{\"mergeMode\":\"x\",\"objectStoreIds\":[]}");
		assertEquals("java.lang.NumberFormatException: For input string: \"x\"", reply.get("errorData"));
	}

	@Test
	public void storedSearchAnswersNothing() throws Exception {
		JSONObject req = host.request("repositoryStoredSearch");
		// The reply body is empty text, not JSON.
		assertEquals("", host.post(req));
	}

	@Test
	public void principalSearchPagesTheMatchingUsersAndGroupsSorted() throws Exception {
		// With page size 2, the first page holds the group Editors and then a user, with marker 2;
		// continuing from 2 gives the remaining user and an empty marker.
		String search = "{\"searchRealm\":\"o=acme,c=us\",\"searchPattern\":\"E\",\"includeUser\":true,\"includeGroup\":true,\"searchType\":\"3\","
				+ "\"searchAttribute\":\"2\",\"sortType\":\"2\",\"pageSize\":\"2\"";
		assertEquals(List.of("Editors", "bob", "2"), values(send("principalSearch", "searchRequest", search + "}"), "ShortName"));
		assertEquals(List.of("alice", ""), values(send("principalSearch", "searchRequest", search + ",\"continueFrom\":\"2\"}"), "ShortName"));
	}

	@Test
	public void principalSearchNeedsAnIntegerSearchType() throws Exception {
		// searchType must parse as an integer.
		JSONObject reply = send("principalSearch", "searchRequest", "{\"includeUser\":true,\"includeGroup\":true,\"searchType\":\"x\"}");
		assertEquals("java.lang.NumberFormatException: For input string: \"x\"", reply.get("errorData"));
	}

	@Test
	public void parsesAQueryForTheSearchEditor() throws Exception {
		JSONObject reply = send("adHocAPICall", "SourceSpecification", "{\"apiMethod\":\"parseQueryExpression\",\"params\":{\"queryExpression\":"
				+ "\"SELECT d.DocumentTitle AS T, ext::Score(d.Name, ?w) s FROM Document d WITH EXCLUDESUBCLASSES WHERE d.ContentSize >= 10"
				+ " AND (d.Name LIKE 'R%' OR NOT d.Name IN ('a', 'b')) AND d.Creator IS NULL AND d.This INFOLDER '/Contracts'"
				+ " ORDER BY COALESCE(d.DocumentTitle, ?t) DESC\"}}");
		// The whole reply is compared, so no other key may appear. In the expected map, the IS
		// NULL condition adds no WHERE entry, the NOT IN entry has an empty value, and FROM_0
		// joins class, alias and a true flag with |.
		assertEquals(JSONObject.parse("{\"FROM_0\":\"Document|d|true\",\"ORDERBY_Functions_0\":\"Coalesce,d.DocumentTitle,?t,,|\","
				+ "\"SELECT_0\":\"d.DocumentTitle|T,d.Name|s|ext::Score\",\"SELECT_Functions_0\":\"ext::Score,,?w,,|\","
				+ "\"WHERE_Expressions_0\":\"d.ContentSize,>=,10|d.Name,LIKE,'R%'|d.Name,IN,|d.This,INFOLDER,'/Contracts'|\"}"), reply);
	}

	@Test
	public void aQuerySyntaxErrorAnswersTheErrorJson() throws Exception {
		JSONObject reply = send("adHocAPICall", "SourceSpecification", "{\"apiMethod\":\"parseQueryExpression\",\"params\":{\"queryExpression\":"
				+ "\"SELECT Id FROM Document ORDER d\"}}");
		// The parser's message names the missing BY in double quotes.
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertTrue(((String) reply.get("errorData")).contains("\"BY\""));
	}
}
