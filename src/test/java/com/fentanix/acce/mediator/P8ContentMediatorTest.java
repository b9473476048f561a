/*
 * Exercises the getContent request against stored OS1 and domain objects: each test builds
 * SourceSpecification and ElementSpecification text with spec, then either reads the JSON reply
 * through host.call or takes the raw HTTP exchange from download. Mode -1 answers with the content
 * as text in data and mode query answers whether a property has content, while mode 0, an empty
 * mode or none sends the bytes as an attachment whose file name assertDownload checks.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;

import com.fentanix.acce.HostClient;

import java.net.http.HttpResponse;

import org.junit.Before;
import org.junit.Test;

public class P8ContentMediatorTest {
	private HostClient host;
	private String os;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
		os = (String) host.fetch("ObjectStore", "OS1", null).get("objectId");
	}

	/** The getContent fields for a property of an OS1 object (of the domain when objectStore is empty). */
	private String spec(String classId, String objectId, String objectStore, String elementSpec) {
		// Any %s in elementSpec is left in place, so callers fill in the mode or property name
		// later with String.format; an empty objectStore is sent as ''.
		return "{SourceSpecification:{classId:'" + classId + "',objectId:'" + objectId + "',objectStore:'" + objectStore + "'},ElementSpecification:" + elementSpec + "}";
	}

	private HttpResponse<String> download(String fields) throws Exception {
		return host.exchange(host.request("getContent", fields));
	}

	private void assertDownload(String body, String fileName, HttpResponse<String> download) {
		assertEquals(body, download.body());
		// get() fails the test with NoSuchElementException when the Content-Disposition header is
		// absent.
		assertEquals("attachment; filename=\"" + fileName + "\"", download.headers().firstValue("Content-Disposition").get());
	}

	@Test
	public void givesAContentElementAsTextAndAsADownload() throws Exception {
		String element = spec("Document", "Supply contract", os, "{propertyName:['ContentElements'],itemIndex:'0',mode:'%s'}");
		String text = (String) host.call("getContent", String.format(element, "-1")).get("data");
		assertEquals("The supplier delivers goods every month.", text);
		HttpResponse<String> download = download(String.format(element, "0"));
		assertDownload(text, "supply.txt", download);
		// The text is ASCII, so its 40 chars equal the byte count that Content-Length reports.
		assertEquals(String.valueOf(text.length()), download.headers().firstValue("Content-Length").get());
		// Only the media type before any ; parameter, such as a charset, is compared.
		assertEquals("text/plain", download.headers().firstValue("Content-Type").get().split(";")[0]);
	}

	@Test
	public void givesAnAddOnsImportDataAndWhetherItHasAScript() throws Exception {
		// The empty objectStore addresses the add-on at domain level.
		String addOn = spec("AddOn", "Base Add-on", "", "{propertyName:'%s',mode:'%s'}");
		assertEquals(Boolean.TRUE, host.call("getContent", String.format(addOn, "PreImportScript", "query")).get("data"));
		assertEquals(Boolean.FALSE, host.call("getContent", String.format(addOn, "PostImportScript", "query")).get("data"));
		// The file name drops the space from the object name Base Add-on and appends
		// _ImportData.xml.
		assertDownload("<Import/>", "BaseAdd-on_ImportData.xml", download(String.format(addOn, "ImportData", "")));
	}

	@Test
	public void givesAClassDefinitionsDefaultBinary() throws Exception {
		// A class definition's default value for property stamp is served under the name
		// Invoice_stamp_PropertyDefaultBinary.
		assertDownload("UNPAID", "Invoice_stamp_PropertyDefaultBinary", download(spec("ClassDefinition", "Invoice", os, "{propertyName:'stamp'}")));
	}

	@Test
	public void givesABinaryPropertyAndAnItemOfABinaryList() throws Exception {
		assertDownload("PAID", "Stamp", download(spec("Invoice", "Invoice 1002", os, "{propertyName:'Stamp'}")));
		// itemIndex 1 picks the second list entry, whose file name is Scans_1.
		assertDownload("page 2", "Scans_1", download(spec("Invoice", "Invoice 1002", os, "{propertyName:'Scans',itemIndex:'1'}")));
	}

	@Test
	public void answersInputMistakesWithTheErrorJson() throws Exception {
		// An empty propertyName array counts as no property name.
		assertEquals("invalid input parameter, no property name specified!", host.call("getContent", spec("Document", "Supply contract", os, "{propertyName:[]}")).get("errorData"));
		assertEquals("ContentElement index outofbound",
				host.call("getContent", spec("Document", "Supply contract", os, "{propertyName:'ContentElements',itemIndex:'99',mode:'-1'}")).get("errorData"));
	}
}
