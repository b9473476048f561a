/*
 * Checks class metadata jobs of adHocAPICall on OS1, signed in as p8admin: listing class subtrees,
 * walking superclasses, creating subclasses and associations, and setting the default storage
 * policy. request adds OS1's id to params written with ' for ", adHoc posts it and parses the
 * reply, and fetch and definition read class definitions back to check what a job changed. Tests
 * that create classes make their names distinct with System.nanoTime, so each run creates fresh
 * classes; the storage policy test changes the default of several classes.
 */
package com.fentanix.acce.mediator;

import static com.fentanix.acce.HostClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Class metadata jobs of adHocAPICall on object store OS1 through the host runner: subtrees, ancestry, subclasses, associations, storage policy. */
public class ClassDefinitionJobsTest {
	/**
	 * Property template ids passed as ptId1 and ptId2; createAssociation gives the two new ends
	 * the names InvoiceContract and ContractInvoices.
	 */
	static final String CONTRACT_PT = "{9A9D0000-0000-4000-8000-000000000001}", INVOICES_PT = "{9A9D0000-0000-4000-8000-000000000002}";
	static HostClient host;
	static String os;

	@BeforeClass
	public static void signIn() throws Exception {
		// A second call keeps the existing host and os.
		if (os != null) return;
		host = new HostClient();
		host.signIn("p8admin");
		os = (String) fetch("ObjectStore", "OS1").get("objectId");
	}

	/** The engine JSON of an object of OS1 (of the domain before OS1 is known). */
	static JSONObject fetch(String classId, String objectId) throws Exception {
		return host.fetch(classId, objectId, os);
	}

	/** An adHocAPICall request whose params (JSON with ' for ") also name OS1. */
	static JSONObject request(String method, String params) throws Exception {
		JSONObject p = JSONObject.parse(params.replace('\'', '"')), spec = new JSONObject(), req = host.request("adHocAPICall");
		// Put after parsing, so it replaces any objectStoreId the caller wrote.
		p.put("objectStoreId", os);
		spec.put("apiMethod", method);
		spec.put("params", p);
		req.put("SourceSpecification", spec);
		return req;
	}

	static JSONObject adHoc(String method, String params) throws Exception {
		return JSONObject.parse(host.post(request(method, params)));
	}

	/** The property definition of a class (as fetched) with the symbolic name, or null. */
	static JSONObject definition(JSONObject classDef, String name) {
		// Gives the first match; PropertyDefinitions must be present, since iterating a missing
		// list throws.
		for (Object d : (JSONArray) value(classDef, "PropertyDefinitions"))
			if (name.equals(value(d, "SymbolicName"))) return (JSONObject) d;
		return null;
	}

	/** Creates a subclass of a new name and gives the name. */
	static String subclass(String parent) throws Exception {
		// For example, subclass("CustomObject") makes CustomObjectT followed by the current
		// nanoTime.
		String name = parent + "T" + System.nanoTime();
		// Empty head and tail class ids are still sent: createsNoSubclassWithoutAHeadClassId shows
		// the job fails when headClassId is left out.
		assertEquals("success", adHoc("createSubclass", "{'parentClass':'" + parent + "','displayName':'" + name + "','symbolicName':'" + name + "','headClassId':'','tailClassId':''}").get("data"));
		return name;
	}

	private static List<Object> names(JSONObject reply) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : (JSONArray) reply.get("data"))
			l.add(((JSONObject) o).get("SymbolicName"));
		return l;
	}

	@Test
	public void listsASubtreeWithoutTheExcludedClasses() throws Exception {
		// Excluding Folder and Versionable drops their subclasses too, so Document and Contract
		// are absent though not named.
		List<Object> defs = names(adHoc("fetchClassDefinitionCollection", "{'classdef':'Containable','includeSubclasses':true,'excludeClasses':['Folder','Versionable'],"
				+ "'includeHiddenClasses':false,'excludeIfDisallowsInstances':true}"));
		// The list starts with the root class, then the rest of its subtree in this order.
		assertEquals(Arrays.asList("Containable", "CustomObject", "Invoice"), defs.subList(0, 3));
		assertFalse(defs.contains("Folder") || defs.contains("Document") || defs.contains("Contract"));
		List<Object> descs = names(adHoc("fetchClassDescriptionCollection", "{'className':'Versionable'}"));
		assertEquals("Versionable", descs.get(0));
		// Descriptions cover Versionable's subtree, root first.
		assertTrue(descs.containsAll(Arrays.asList("Document", "Contract", "WorkflowDefinition", "CodeModule")));
		assertFalse(descs.contains("Folder"));
	}

	@Test
	public void walksTheSuperclassesUpToTheOneAskedFor() throws Exception {
		JSONObject reply = adHoc("getClassInfo", "{'classId':'Contract','superClassId':'Versionable'}");
		assertEquals(Boolean.TRUE, reply.get("isSubClass"));
		// superClasses runs from the parent up to the class asked for, that class included.
		assertEquals(Arrays.asList("Document", "Versionable"), reply.get("superClasses"));
		reply = adHoc("getClassInfo", "{'classId':'Folder','superClassId':'Document'}");
		// When the class is not below superClassId, the chain runs on to EngineObject.
		assertEquals(Boolean.FALSE, reply.get("isSubClass"));
		assertEquals(Arrays.asList("Containable", "Subscribable", "IndependentlyPersistableObject", "IndependentObject", "EngineObject"), reply.get("superClasses"));
	}

	@Test
	public void createsASubclassThatJoinsTheSubtree() throws Exception {
		String name = "CreditNote" + System.nanoTime();
		assertEquals("success", adHoc("createSubclass", "{'parentClass':'Invoice','displayName':'Credit note','symbolicName':'" + name
				+ "','descriptiveText':'A refund','headClassId':'','tailClassId':''}").get("data"));
		// Read back by symbolic name to check that the display name and descriptive text were
		// saved.
		JSONObject cd = fetch("ClassDefinition", name);
		assertEquals("Credit note", value(cd, "DisplayName"));
		assertEquals("A refund", value(cd, "DescriptiveText"));
		assertTrue(names(adHoc("fetchClassDefinitionCollection", "{'classdef':'CustomObject','includeSubclasses':true,'excludeClasses':[],"
				+ "'includeHiddenClasses':true,'excludeIfDisallowsInstances':false}")).contains(name));
		// The new class's chain reaches CustomObject through Invoice.
		assertEquals(Arrays.asList("Invoice", "CustomObject"), adHoc("getClassInfo", "{'classId':'" + name + "','superClassId':'CustomObject'}").get("superClasses"));
	}

	@Test
	public void createsARelationshipSubclassWithTheHeadAndTailClasses() throws Exception {
		String invoice = (String) fetch("ClassDefinition", "Invoice").get("objectId"), contract = (String) fetch("ClassDefinition", "Contract").get("objectId");
		String name = "InvoiceLink" + System.nanoTime();
		// Class ids, not names, are sent for head and tail.
		adHoc("createSubclass", "{'parentClass':'Link','displayName':'" + name + "','symbolicName':'" + name + "','headClassId':'" + invoice + "','tailClassId':'" + contract + "'}");
		JSONObject cd = fetch("ClassDefinition", name);
		// The Head property requires the head class and Tail the tail class.
		assertEquals(invoice, value(definition(cd, "Head"), "RequiredClassId"));
		assertEquals(contract, value(definition(cd, "Tail"), "RequiredClassId"));
	}

	@Test
	public void createsNoSubclassWithoutAHeadClassId() throws Exception {
		String name = "NoHead" + System.nanoTime();
		// headClassId is left out entirely, so the job fails and no class is made.
		JSONObject reply = adHoc("createSubclass", "{'parentClass':'Invoice','displayName':'x','symbolicName':'" + name + "','tailClassId':''}");
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertEquals("E_OBJECT_NOT_FOUND", fetch("ClassDefinition", name).get("errorCode"));
	}

	@Test
	public void createsAndDeletesAnAssociation() throws Exception {
		String a = subclass("CustomObject"), b = subclass("CustomObject");
		String aId = (String) fetch("ClassDefinition", a).get("objectId"), bId = (String) fetch("ClassDefinition", b).get("objectId");
		assertEquals("success", adHoc("createAssociation", "{'class1':'" + a + "','ptId1':'" + CONTRACT_PT + "','class2':'" + b + "','ptId2':'" + INVOICES_PT
				+ "','association':'0','dependency':'0','targetAccess':'3'}").get("data"));
		JSONObject end1 = definition(fetch("ClassDefinition", a), "InvoiceContract"), end2 = definition(fetch("ClassDefinition", b), "ContractInvoices");
		// Each end requires the other class and reflects the other template: end1 on a points at b
		// and INVOICES_PT, end2 on b at a and CONTRACT_PT.
		assertEquals(bId, value(end1, "RequiredClassId"));
		assertEquals(INVOICES_PT, value(end1, "ReflectivePropertyId"));
		assertEquals(aId, value(end2, "RequiredClassId"));
		assertEquals(CONTRACT_PT, value(end2, "ReflectivePropertyId"));
		// Read through Number, whatever numeric type the JSON gives.
		assertEquals(3L, ((Number) value(end2, "TargetAccessRequired")).longValue());

		// Deleting by a's class id removes b's end, while a's end stays.
		assertEquals("success", adHoc("deleteAssociation", "{'objectId':'" + aId + "'}").get("data"));
		assertNull(definition(fetch("ClassDefinition", b), "ContractInvoices"));
		assertTrue(definition(fetch("ClassDefinition", a), "InvoiceContract") != null);
	}

	@Test
	public void createsNoAssociationWithoutADependency() throws Exception {
		String a = subclass("CustomObject"), b = subclass("CustomObject");
		Object usn = fetch("ClassDefinition", a).get("updateSequenceNumber");
		// Without dependency the job fails.
		JSONObject reply = adHoc("createAssociation", "{'class1':'" + a + "','ptId1':'" + CONTRACT_PT + "','class2':'" + b + "','ptId2':'" + INVOICES_PT + "','association':'0'}");
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		// An unchanged updateSequenceNumber shows that class a was not saved either.
		assertEquals(usn, fetch("ClassDefinition", a).get("updateSequenceNumber"));
	}

	@Test
	public void makesAStoragePolicyTheDefaultOfEveryDocumentClass() throws Exception {
		String policy = (String) fetch("StoragePolicy", "Default policy").get("objectId");
		assertEquals("success", adHoc("updateDefaultStoragePolicy", "{'storagePolicyId':'" + policy + "'}").get("data"));
		// Document, Contract and CodeModule each get the policy as their StoragePolicy default.
		for (String cls : new String[] { "Document", "Contract", "CodeModule" })
			assertEquals(policy, ((JSONObject) value(definition(fetch("ClassDefinition", cls), "StoragePolicy"), "PropertyDefaultObject")).get("objectId"));
	}

	@Test
	public void setsNoUnknownStoragePolicy() throws Exception {
		// An id that names no storage policy.
		JSONObject reply = adHoc("updateDefaultStoragePolicy", "{'storagePolicyId':'{9A9D0000-0000-4000-8000-0000000000FF}'}");
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		// The error text names the class and the id asked for.
		assertTrue(((String) reply.get("errorData")).contains("not found: StoragePolicy {9A9D0000-0000-4000-8000-0000000000FF}"));
	}
}
