/*
 * Tests the PE_XLIFFAPICall jobs of the host runner, which list, create, upload, download and
 * delete the translation locales of region 1. Unlike the other requests, the connection point is
 * carried inside the params rather than at the top level of the request. request builds every
 * call, send parses a JSON reply, and download returns the raw reply text because its body is the
 * XLIFF file. Region 1 is restarted only after each test, so a test's own change, such as deleting
 * de, is undone before the next test.
 */
package com.fentanix.acce.mediator.process;

import static com.fentanix.acce.mediator.process.PEVWSessionTest.property;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.TestRegions;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** PE_XLIFFAPICall jobs on the translations of region 1 through the host runner; region 1 starts anew after each test. */
public class PEVWXLIFFTest {
	private static HostClient host;

	@BeforeClass
	public static void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
	}

	@After
	public void restartRegion() throws Exception {
		TestRegions.restart(1);
	}

	/** A request of the method with its params (JSON with ' for "), on pecp1. */
	private static JSONObject request(String method, String params) throws Exception {
		JSONObject req = host.request("PE_XLIFFAPICall");
		JSONObject spec = new JSONObject();
		spec.put("apiMethod", method);
		// params are appended after connPoint inside the same object, so they must start with a
		// comma or be empty; the apostrophes become double quotes afterwards.
		spec.put("params", JSONObject.parse(("{'connPoint':'pecp1'" + params + "}").replace('\'', '"')));
		req.put("SourceSpecification", spec);
		return req;
	}

	private static JSONObject send(String method, String params) throws Exception {
		return JSONObject.parse(host.post(request(method, params)));
	}

	private static Object xliffList() throws Exception {
		// The list arrives as a serialized object under data, with LocaleNames and
		// XLIFFDefinitions among its properties.
		return property(send("fetchXLIFFList", "").get("data"), "XLIFFList");
	}

	private static Object localeNames() throws Exception {
		return property(xliffList(), "LocaleNames");
	}

	private static String download(String target, String source) throws Exception {
		// The body is returned unparsed because the reply to this request is the XLIFF text
		// itself.
		return host.post(request("downloadXLIFFDefToLocal", ",'targetLocaleName':'" + target + "','sourceLocaleName':'" + source + "'"));
	}

	@Test
	public void fetchListsTheLocalesWithTheirNames() throws Exception {
		Object list = xliffList();
		assertEquals(Arrays.asList("de"), property(list, "LocaleNames"));
		// The expected display name is computed by Locale in this JVM's default display locale.
		assertEquals(new Locale("de").getDisplayName(), property(((List<?>) property(list, "XLIFFDefinitions")).get(0), "LocaleDisplayName"));
	}

	@Test
	public void createAddsALocale() throws Exception {
		assertEquals("success", send("createXLIFFDef", ",'localeName':'fr'").get("status"));
		assertEquals(Arrays.asList("de", "fr"), localeNames());
	}

	@Test
	public void uploadImportsTheTargetsOfAnXliffFile() throws Exception {
		String file = "<xliff version=\"1.2\"><file source-language=\"en\" target-language=\"fr\"><body>"
				+ "<trans-unit id=\"queue/Approvals/name\"><source>Approvals</source><target>Approbations</target></trans-unit></body></file></xliff>";
		// The map's key names the upload part, and fileArg tells the server which part holds the
		// file.
		JSONObject reply = JSONObject.parse(host.postMultipart(request("uploadXLIFFDefToServer", ",'fileArg':'xliff'"), Collections.singletonMap("xliff", file)));
		assertEquals("Imported queue/Approvals/name\n", reply.get("importLog"));
		assertEquals(Arrays.asList("de", "fr"), localeNames());
		// Downloading fr with source en gives back the unit just imported.
		assertTrue(download("fr", "en").contains("<source>Approvals</source><target>Approbations</target>"));
	}

	@Test
	public void downloadGivesTheFileOfATargetLocale() throws Exception {
		// exchange returns the whole HttpResponse, so the Content-Disposition header can be
		// checked as well as the body.
		HttpResponse<String> file = host.exchange(request("downloadXLIFFDefToLocal", ",'targetLocaleName':'de','sourceLocaleName':'en'"));
		assertEquals("attachment; filename=\"region1_de.xlf\"", file.headers().firstValue("Content-Disposition").get());
		assertTrue(file.body(), file.body().contains("<trans-unit id=\"queue/Approvals/name\"><source>Approvals</source><target>Genehmigungen</target>"));
	}

	@Test
	public void deleteRemovesALocale() throws Exception {
		assertEquals("success", send("deleteXLIFFDef", ",'localeName':'de'").get("status"));
		// Deleting the only locale leaves an empty list; the restart after the test brings de
		// back.
		assertEquals(Arrays.asList(), localeNames());
	}

	@Test
	public void requestsWithoutLocalesOrWithConnPointOutsideParamsAnswerErrors() throws Exception {
		assertEquals("Invalid target locale to retrieve the XLIFFDefinition object", send("downloadXLIFFDefToLocal", ",'sourceLocaleName':'en'").get("errorData"));
		assertEquals("Invalid locale to retrieve the XLIFFDefinition object", send("deleteXLIFFDef", "").get("errorData"));
		JSONObject req = request("fetchXLIFFList", "");
		((JSONObject) ((JSONObject) req.get("SourceSpecification")).get("params")).remove("connPoint");
		req.put("connPoint", "pecp1");
		assertEquals("Invalid PE connection point name: null", JSONObject.parse(host.post(req)).get("errorData"));
		// None of the failing requests changed the stored locales.
		assertEquals(Arrays.asList("de"), localeNames());
	}
}
