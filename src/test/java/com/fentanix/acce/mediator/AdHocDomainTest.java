/*
 * Drives adHocAPICall requests on the domain through the shared client and helpers of
 * AdHocSessionTest, signing in once for the class. Tests that change the domain put it back in a
 * finally block, so later tests find the starting state. The permissions are restored after the
 * restricted-mode check, and the moved virtual server returns to its first site.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.HostClient.value;
import static com.fentanix.acce.mediator.AdHocSessionTest.call;
import static com.fentanix.acce.mediator.AdHocSessionTest.data;
import static com.fentanix.acce.mediator.AdHocSessionTest.host;
import static com.fentanix.acce.mediator.AdHocSessionTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** adHocAPICall requests on the domain: restricted mode, directory configurations, sites. */
public class AdHocDomainTest {
	@BeforeClass
	public static void signIn() throws Exception {
		AdHocSessionTest.signIn();
	}

	/** Saves the domain's permissions (a list of engine-object JSON) with saveInstance. */
	private static void savePermissions(JSONObject domain, Object permissions) throws Exception {
		// The request carries the whole Permissions list as an OBJECT property of LIST
		// cardinality, names only Permissions as dirty and has no pending actions. The exact
		// success reply is asserted.
		JSONObject req = host.request("saveInstance"), data = new JSONObject(), props = new JSONObject(), list = new JSONObject();
		list.put("type", "OBJECT");
		list.put("cardinality", "LIST");
		list.put("value", permissions);
		props.put("Permissions", list);
		data.put("classId", "Domain");
		data.put("objectId", domain.get("objectId"));
		data.put("properties", props);
		req.put("data", data);
		req.put("pendingActions", new JSONArray());
		req.put("dirtyProps", JSONArray.parse("[\"Permissions\"]"));
		assertEquals("{\"data\":\"success\"}", host.post(req));
	}

	@Test
	public void restrictedDomainMode() throws Exception {
		JSONObject domain = reply("getRestrictedDomain", "{}");
		assertEquals("Domain", domain.get("classId"));
		assertEquals("P8Domain", value(domain, "Name"));
		// The starting domain grants its administrators and its users.
		assertEquals(2, ((JSONArray) value(domain, "Permissions")).size());
		assertEquals("no", data("isDomainModeRestricted", "{}"));
		// A single permission for #AUTHENTICATED-USERS replaces the list. The text is written with
		// single quotes and turned into JSON by replacing them with double quotes.
		savePermissions(domain, JSONArray.parse(("[{'classId':'AccessPermission','properties':{"
				+ "'GranteeName':{'type':'STRING','cardinality':'SINGLE','value':'#AUTHENTICATED-USERS'},'AccessType':{'type':'LONG','cardinality':'SINGLE','value':1},"
				+ "'AccessMask':{'type':'LONG','cardinality':'SINGLE','value':393219},'PermissionSource':{'type':'LONG','cardinality':'SINGLE','value':1}}}]").replace('\'', '"')));
		try {
			assertEquals("yes", data("isDomainModeRestricted", "{}"));
		} finally {
			// Restores the permissions read at the start even if the assertion fails, so the
			// domain is unrestricted for the other tests.
			savePermissions(domain, value(domain, "Permissions"));
		}
		assertEquals("no", data("isDomainModeRestricted", "{}"));
	}

	private static List<Object> directoryNames() throws Exception {
		List<Object> names = new ArrayList<Object>();
		// The domain is fetched anew on each call, so the names reflect the latest add or delete.
		for (Object dc : (JSONArray) value(reply("getRestrictedDomain", "{}"), "DirectoryConfigurations"))
			names.add(value((JSONObject) dc, "DisplayName"));
		return names;
	}

	@Test
	public void addsAndDeletesDirectoryConfigurations() throws Exception {
		// A fixed objectId lets the same JSON serve for the add and for both deletes; DisplayName
		// is marked dirty.
		String dc = "{'classId':'DirectoryConfigurationIBM','objectId':'{D1EC7000-0000-4000-8000-000000000010}','properties':{"
				+ "'DisplayName':{'type':'STRING','cardinality':'SINGLE','value':'Branch directory','dirty':true}}}";
		assertEquals("success", data("addDirectoryConfiguration", "{'dcType':'directoryconfigurationibm','dc':" + dc + "}"));
		assertTrue(directoryNames().contains("Branch directory"));
		long usn = (Long) reply("getRestrictedDomain", "{}").get("updateSequenceNumber");
		// The delete reply carries the domain's new update sequence number, one above the number
		// read before: a number of 7 gives "success:8".
		assertEquals("success:" + (usn + 1), data("deleteDirectoryConfiguration", "{'deletedDCs':[" + dc + "]}"));
		assertFalse(directoryNames().contains("Branch directory"));
		// Nothing left to delete: no save.
		assertEquals("success:null", data("deleteDirectoryConfiguration", "{'deletedDCs':[" + dc + "]}"));
	}

	@Test
	public void addingADirectoryConfigurationWithoutItsJsonFails() throws Exception {
		// Without the dc field, the request fails with exactly one errorData entry.
		JSONObject r = reply("addDirectoryConfiguration", "{'dcType':'DirectoryConfigurationAD'}");
		assertEquals(Boolean.TRUE, r.get("hasError"));
		assertEquals(1, ((JSONArray) r.get("errorData")).size());
	}

	/** The first node named name in a tree, depth first. */
	private static JSONObject node(JSONArray nodes, String name) {
		// Each node's array-valued fields are searched in turn, so the search descends through
		// servers, virtualServers and any other child list.
		for (Object o : nodes) {
			JSONObject n = (JSONObject) o;
			if (name.equals(n.get("name"))) return n;
			for (Object v : n.values()) {
				JSONObject found = v instanceof JSONArray ? node((JSONArray) v, name) : null;
				if (found != null) return found;
			}
		}
		return null;
	}

	private static JSONArray tree(String method, String params) throws Exception {
		return JSONArray.parse(call(method, params));
	}

	private static String move(String siteId, JSONObject component) throws Exception {
		return call("moveSiteComponents", "{'operation':'_Set','siteId':'" + siteId + "','components':[" + component + "]}");
	}

	@Test
	public void movesSiteComponentsToAnotherSite() throws Exception {
		JSONArray tree = tree("getTreeForImportSettingsDlg", "{}");
		assertEquals("P8Domain", ((JSONObject) tree.get(0)).get("name"));
		assertEquals("server1", ((JSONObject) ((JSONArray) node(tree, "vs1").get("servers")).get(0)).get("name"));
		String initial = (String) node(tree, "Initial Site").get("id"), branch = (String) node(tree, "Branch Site").get("id");
		// _Get answers the components of a site as a tree; vs1 sits under Initial Site and not
		// under Branch Site.
		JSONObject vs = node(tree("moveSiteComponents", "{'operation':'_Get','siteId':'" + initial + "'}"), "vs1");
		assertEquals("com.fentanix.api.admin.VirtualServer", vs.get("class"));
		assertNull(node(tree("moveSiteComponents", "{'operation':'_Get','siteId':'" + branch + "'}"), "vs1"));
		assertEquals("{\"data\":\"success\"}", move(branch, vs));
		try {
			// The operation is given as _get in lower case here and is expected to answer like
			// _Get.
			assertEquals(vs.get("id"), node(tree("moveSiteComponents", "{'operation':'_get','siteId':'" + branch + "'}"), "vs1").get("id"));
			assertNull(node(tree("moveSiteComponents", "{'operation':'_Get','siteId':'" + initial + "'}"), "vs1"));
			// After the move, the import settings tree also shows vs1 among Branch Site's virtual
			// servers.
			assertEquals(vs.get("id"), node((JSONArray) node(tree("getTreeForImportSettingsDlg", "{}"), "Branch Site").get("virtualServers"), "vs1").get("id"));
		} finally {
			move(initial, vs);
		}
	}

	@Test
	public void movingAnUnknownComponentOrAnUnknownOperation() throws Exception {
		String site = (String) node(tree("getTreeForImportSettingsDlg", "{}"), "Branch Site").get("id");
		// An id that names no component gives an error whose errorData ends with that id followed
		// by two newlines.
		JSONObject r = JSONObject.parse(move(site, JSONObject.parse("{\"class\":\"com.fentanix.api.admin.VirtualServer\",\"id\":\"{D1EC7000-0000-4000-8000-0000000000FF}\"}")));
		assertEquals(Boolean.TRUE, r.get("hasError"));
		assertTrue(((String) r.get("errorData")).endsWith("{D1EC7000-0000-4000-8000-0000000000FF}\n\n"));
		// _List is answered with an empty body.
		assertEquals("", call("moveSiteComponents", "{'operation':'_List','siteId':'" + site + "'}"));
	}
}
