/*
 * Drives adHocAPICall jobs on object store OS1 through the host that AdHocSessionTest signs in,
 * reusing its call, reply, data and id helpers. Each test builds its params with params, which
 * always names OS1, then checks either the reply's data or its hasError and error fields. Some
 * tests change OS1's content, such as installing an add-on or restoring a recovery item.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.mediator.AdHocSessionTest.call;
import static com.fentanix.acce.mediator.AdHocSessionTest.data;
import static com.fentanix.acce.mediator.AdHocSessionTest.id;
import static com.fentanix.acce.mediator.AdHocSessionTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** adHocAPICall requests on object store OS1: add-ons, the recovery bin, roles. */
public class AdHocObjectStoreTest {
	/**
	 * OS1's id, read from the domain in signIn; params needs it, so it must be set before any test
	 * runs.
	 */
	private static String os;

	@BeforeClass
	public static void signIn() throws Exception {
		// Sets AdHocSessionTest's shared host, which every helper used here posts through.
		AdHocSessionTest.signIn();
		os = id("ObjectStore", "OS1", null);
	}

	/**
	 * Builds single-quoted JSON that call later turns into real JSON, pairing the comma-separated
	 * names with values by position: params("addOnId", "X") gives
	 * {'objectStoreId':'<os>','addOnId':'X'}, and params("") gives only objectStoreId. Values go
	 * in unescaped, so they must hold no quote.
	 */
	private static String params(String names, String... values) {
		String p = "{'objectStoreId':'" + os + "'";
		for (int i = 0; i < values.length; i++)
			p += ",'" + names.split(",")[i] + "':'" + values[i] + "'";
		return p + "}";
	}

	@Test
	public void installsAnAddOnThatAnotherNeeds() throws Exception {
		String base = id("AddOn", "Base Add-on", null), invoicing = id("AddOn", "Invoicing Add-on", null);
		JSONArray before = JSONArray.parse(call("determinePrerequisiteAddOnIds", params("addOnId", invoicing)));
		// The two booleans must differ: Base is a prerequisite of Invoicing exactly while it is
		// not installed.
		assertNotEquals(before.contains(base), JSONArray.parse(call("determineInstalledAddOnIds", params(""))).contains(base));
		assertEquals("success", data("installAddOn", params("addOnId", base)));
		assertTrue(JSONArray.parse(call("determineInstalledAddOnIds", params(""))).contains(base));
		// With Base installed, Invoicing has no prerequisite left.
		assertEquals(0, JSONArray.parse(call("determinePrerequisiteAddOnIds", params("addOnId", invoicing))).size());
	}

	@Test
	public void installingAnUnknownAddOnFails() throws Exception {
		// A well-formed id that names no add-on.
		JSONObject r = reply("installAddOn", params("addOnId", "{D1EC7000-0000-4000-8000-0000000000AD}"));
		assertEquals(Boolean.TRUE, r.get("hasError"));
		assertEquals("E_OBJECT_NOT_FOUND", r.get("errorCode"));
	}

	@Test
	public void restoresADeletedObjectFromTheRecoveryBin() throws Exception {
		assertNull(id("Invoice", "Invoice 900", os));
		String item = id("CmRecoveryItem", "Old invoice", os);
		assertEquals("success", data("restoreRecoveryItem", params("recoveryItemId", item)));
		assertTrue(id("Invoice", "Invoice 900", os).startsWith("{"));
		assertNull(id("CmRecoveryItem", "Old invoice", os));
		// The item went with the restore.
		assertEquals(Boolean.TRUE, reply("restoreRecoveryItem", params("recoveryItemId", item)).get("hasError"));
	}

	@Test
	public void listsPrincipalRealmAndRoleMembersOfARole() throws Exception {
		String reviewers = id("CmStaticRole", "Reviewers", os);
		List<String> members = new ArrayList<String>();
		for (Object o : (JSONArray) data("fetchRoleMembers", params("roleId", id("CmStaticRole", "Approvers", os)))) {
			JSONObject m = (JSONObject) o;
			members.add(m.get("memberid") + " " + m.get("membertype"));
			// Only the member of type 3000, the role Reviewers, is checked as an object reference
			// to a role class of OS1.
			if (m.get("membertype").equals("3000")) {
				assertEquals(reviewers, m.get("Id"));
				assertEquals(os, m.get("objectStore"));
				assertEquals("CmStaticRole", m.get("classId"));
			}
		}
		// Order matters: user, group, realm, then role, each as memberid and membertype.
		assertEquals(List.of("alice 2000", "Editors 2001", "o=acme,c=us realm", "Reviewers 3000"), members);
	}

	@Test
	public void fetchingTheMembersOfAnUnknownRoleFails() throws Exception {
		JSONObject r = reply("fetchRoleMembers", params("roleId", "{D1EC7000-0000-4000-8000-00000000A0E0}"));
		assertEquals(Boolean.TRUE, r.get("hasError"));
		// The error text carries the id asked for.
		assertTrue(((String) r.get("errorData")).contains("{D1EC7000-0000-4000-8000-00000000A0E0}"));
	}
}
