/*
 * Tests the downloadService request, whose SourceSpecification names an apiMethod and its params,
 * against a package tree built for each test in a temporary folder. The before step writes
 * package.properties in packages/tools and writes feature.properties and a nine-byte api.jar in
 * tools/api. It then points the runner.packages and restrictedGroups system properties at that
 * tree before signing in, and the after step clears both. Tests list the package, download the
 * feature as a zip, and read restricted-group files, including one that lies outside the folder
 * restrictedGroups names.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Client downloads from the host runner's /clientDownload, served from a packages folder made here. */
public class P8DownloadServiceMediatorTest {
	/**
	 * JUnit deletes the folder after each test, so every test starts from a freshly written tree.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private HostClient host;

	@Before
	public void packages() throws Exception {
		// Creates packages/tools/api; tools is the package folder and api is its feature folder.
		File feature = dir.newFolder("packages", "tools", "api");
		Files.writeString(new File(feature.getParentFile(), "package.properties").toPath(), "description=Client tools\nversion=5.5\nserverbuildnumber=b42\n");
		Files.writeString(new File(feature, "feature.properties").toPath(), "description=Java API client\nbuildnumber=f7\nlanguage=en\napplicationservertype=any\n");
		Files.writeString(new File(feature, "api.jar").toPath(), "jar bytes");
		// The packages folder, two levels above api.
		System.setProperty("runner.packages", feature.getParentFile().getParent());
		// groups.properties is not written here; the tests that read it create it themselves.
		System.setProperty("restrictedGroups", new File(dir.getRoot(), "groups.properties").getPath());
		host = new HostClient();
		host.signIn("alice");
	}

	@After
	public void defaultPackages() {
		// Cleared so these settings do not carry into other tests running in the same JVM.
		System.clearProperty("runner.packages");
		System.clearProperty("restrictedGroups");
	}

	@Test
	public void listsPackagesAndTheirFeatures() throws Exception {
		JSONObject reply = JSONObject.parse(host.post(call("getDownloadPackageInfo", "{}")));
		JSONObject pkg = (JSONObject) ((JSONArray) reply.get("packages")).get(0);
		assertEquals("tools", pkg.get("id"));
		assertEquals("b42", pkg.get("serverbuildnumber"));
		JSONObject feature = (JSONObject) ((JSONArray) pkg.get("features")).get(0);
		assertEquals("Java API client", feature.get("description"));
		// A size of 9 is the byte length of the api.jar text "jar bytes".
		assertEquals(9L, feature.get("size"));
		JSONObject component = (JSONObject) ((JSONArray) feature.get("components")).get(0);
		assertEquals("api.jar", component.get("name"));
		// Component paths are relative to the packages folder.
		assertEquals("tools/api/api.jar", component.get("path"));
		assertEquals(host.base + "/clientDownload?command=download&filePath=", reply.get("url"));
	}

	@Test
	public void downloadsAFeatureAsAZip() throws Exception {
		// The request names the feature by its description and lists the component to pack; the
		// reply is read as raw bytes, not as text.
		byte[] zip = host.postForBytes(call("download", "{\"description\":\"Java API client\",\"components\":[{\"name\":\"api.jar\",\"path\":\"tools/api/api.jar\"}]}"));
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			assertEquals("api.jar", in.getNextEntry().getName());
			assertEquals("jar bytes", new String(in.readAllBytes()));
			// The archive must hold exactly one entry.
			assertNull(in.getNextEntry());
		}
	}

	@Test
	public void readsTheRestrictedGroups() throws Exception {
		File props = dir.newFile("groups.properties");
		Files.writeString(props.toPath(), "ClassDesigner=designers\nApplicationDesigner=builders\n");
		// The groups file sits where restrictedGroups points, so its entries come back as
		// top-level keys of the reply.
		JSONObject reply = JSONObject.parse(host.post(call("getRestrictedGroups", "{\"restrictedGroupsPropsFile\":\"" + props.getPath() + "\"}")));
		assertEquals("designers", reply.get("ClassDesigner"));
		assertEquals("builders", reply.get("ApplicationDesigner"));
	}

	@Test
	public void readsNoGroupsFileOutsideTheConfiguredFolder() throws Exception {
		File props = dir.newFile("groups.properties");
		Files.writeString(props.toPath(), "ClassDesigner=designers\n");
		// Repointed at conf/groups.properties, so the requested file in the root no longer lies in
		// the configured folder and the reply is error JSON with no group keys.
		System.setProperty("restrictedGroups", new File(dir.newFolder("conf"), "groups.properties").getPath());
		JSONObject reply = JSONObject.parse(host.post(call("getRestrictedGroups", "{\"restrictedGroupsPropsFile\":\"" + props.getPath() + "\"}")));
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertNull(reply.get("ClassDesigner"));
	}

	@Test
	public void downloadJobsAnswerInputMistakes() throws Exception {
		assertEquals("Invalid feature name, please check your input", JSONObject.parse(host.post(call("download", "{\"description\":\"\"}"))).get("errorData"));
		String missing = new File(dir.getRoot(), "none.properties").getPath();
		// For a file that does not exist, the error text begins with the requested path.
		String error = (String) JSONObject.parse(host.post(call("getRestrictedGroups", "{\"restrictedGroupsPropsFile\":\"" + missing + "\"}"))).get("errorData");
		assertTrue(error.startsWith(missing));
	}

	private JSONObject call(String method, String params) throws Exception {
		JSONObject req = host.request("downloadService");
		// params is spliced in as raw JSON text, so it must be a valid JSON value.
		req.put("SourceSpecification", JSONObject.parse("{\"apiMethod\":\"" + method + "\",\"params\":" + params + "}"));
		return req;
	}
}
