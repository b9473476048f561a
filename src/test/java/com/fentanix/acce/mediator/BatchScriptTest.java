/*
 * Runs JavaScript over invoices of the object store through batchScript and follows it through
 * adHocAPICall. run posts the script with one object reference per id and returns the thread group
 * and channel name from the reply; pull then polls clientPull on that channel until an all-done or
 * abort status arrives, and terminateBatch stops a run by thread group and channel. Scripts reach
 * the server either as text or through multipartMethodCall uploads, which openScript reads back.
 * Each test signs in afresh.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** A script over many objects: loaded from an upload, run by batchScript, followed and stopped through adHocAPICall. */
public class BatchScriptTest {
	/**
	 * Refreshes each object and puts "<InvoiceNumber> in <domain name>" on the channel, for
	 * example "1001 in P8Domain".
	 */
	private static final String SCRIPT = "function OnCustomProcess(ipo, channel, domain) {\n  ipo.refresh();\n"
			+ "  channel.putMessage(ipo.getProperties().getStringValue(\"InvoiceNumber\") + \" in \" + domain.get_Name());\n}\n";

	private HostClient host;

	private String os;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
		os = P8BatchMediatorTest.objectStoreId(host);
	}

	@Test(timeout = 30000)
	public void openedScriptRunsOverEachObject() throws Exception {
		// fileArg names which upload to read, here the one posted as update.js.
		JSONObject opened = call("multipartMethodCall", "openScript", "{\"fileArg\":\"update.js\"}", Map.of("update.js", SCRIPT));
		assertEquals("update.js", opened.get("fileName"));
		assertEquals(SCRIPT, opened.get("content"));
		String first = invoiceId("Invoice 1001"), missing = "{00000000-0000-0000-0000-00000000ABCD}";
		// Two invoices and an id that names no object.
		List<String> messages = pull(run((String) opened.get("content"), first, invoiceId("Invoice 1002"), missing));
		// Six messages: the script's message and a status for each invoice, then only status -1
		// with SCRIPT_ERROR for the missing id, then the final status 1.
		assertEquals(6, messages.size());
		assertEquals("1001 in P8Domain", messages.get(0));
		assertEquals(first, JSONObject.parse(messages.get(1)).get("objectId"));
		assertEquals(0L, JSONObject.parse(messages.get(1)).get("status"));
		assertEquals("1002 in P8Domain", messages.get(2));
		assertEquals(-1L, JSONObject.parse(messages.get(4)).get("status"));
		assertEquals("SCRIPT_ERROR", JSONObject.parse(messages.get(4)).get("errorCode"));
		assertEquals(1L, JSONObject.parse(messages.get(5)).get("status"));
	}

	@Test(timeout = 30000)
	public void scriptGoesOnPastAnObjectItCannotBuild() throws Exception {
		// An id that is not a GUID gives status -1 first, and the run still goes on to the
		// invoice: its message, its status, then status 1 at index 3.
		List<String> messages = pull(run(SCRIPT, "no-guid", invoiceId("Invoice 1001")));
		assertEquals(-1L, JSONObject.parse(messages.get(0)).get("status"));
		assertEquals("1001 in P8Domain", messages.get(1));
		assertEquals(1L, JSONObject.parse(messages.get(3)).get("status"));
	}

	/** The script sleeps once before it says it started, so that stopping it never cuts short the loading of the script engine's classes. */
	@Test(timeout = 30000)
	public void terminateBatchStopsARunningScript() throws Exception {
		JSONObject started = run("function OnCustomProcess(ipo, channel, domain) {\n  java.lang.Thread.sleep(0);\n  channel.putMessage(\"started\");\n  java.lang.Thread.sleep(2000);\n"
				+ "  ipo.refresh();\n  ipo.getProperties().putValue(\"InvoiceNumber\", \"changed\");\n  ipo.save(com.fentanix.api.constants.RefreshMode.REFRESH);\n}\n",
				invoiceId("Invoice 1002"));
		String channel = (String) started.get("ChannelName");
		// Polls until the first message, "started", shows the script is inside its two-second
		// sleep; this pull consumes that message.
		while (((JSONArray) call("adHocAPICall", "clientPull", '"' + channel + '"', null).get("data")).isEmpty())
			Thread.sleep(100);
		JSONObject stop = JSONObject.parse("{}");
		stop.put("threadGroup", started.get("ThreadGroup"));
		stop.put("channelName", channel);
		assertEquals("success", call("adHocAPICall", "terminateBatch", stop.toString(), null).get("data"));
		// Once stopped, the channel answers status -2, as a channel never opened does.
		assertEquals(-2L, call("adHocAPICall", "clientPull", '"' + channel + '"', null).get("status"));
		// Waits past the script's 2000 ms sleep, so a thread still running would have saved by
		// now.
		Thread.sleep(3000);
		// InvoiceNumber is unchanged, so the save never happened.
		assertEquals("1002", HostClient.value(P8BatchMediatorTest.fetch(host, "Invoice", "Invoice 1002", os), "InvoiceNumber"));
	}

	@Test
	public void openScriptAsyncReadsBothUploads() throws Exception {
		// Each fileArg names its own upload, and the reply gives each one's name and content by
		// number.
		JSONObject opened = call("multipartMethodCall", "openScriptAsync", "{\"fileArg1\":\"a.js\",\"fileArg2\":\"b.js\"}", Map.of("a.js", "var a;", "b.js", "var b;"));
		assertEquals("var a;", opened.get("content1"));
		assertEquals("b.js", opened.get("fileName2"));
		assertEquals("var b;", opened.get("content2"));
	}

	@Test
	public void testMultipartMethodTakesTheUploads() throws Exception {
		assertEquals("success", call("multipartMethodCall", "testMultipartMethod", "{\"fileArg1\":\"a.js\"}", Map.of("a.js", "var a;")).get("data"));
	}

	@Test
	public void scriptJobsAnswerInputMistakes() throws Exception {
		JSONObject req = host.request("batchScript");
		req.put("scriptType", "Jscript");
		req.put("timeout", "abc");
		// A timeout that is not a number is refused with this text.
		assertEquals("Invalid number format for abc", JSONObject.parse(host.post(req)).get("errorData"));
		// fileArg names other.js, which was not uploaded; hasError then comes back as the string
		// "true".
		JSONObject opened = call("multipartMethodCall", "openScript", "{\"fileArg\":\"other.js\"}", Map.of("update.js", SCRIPT));
		assertEquals("true", opened.get("hasError"));
		assertEquals(-2L, call("adHocAPICall", "clientPull", "\"noSuchChannel\"", null).get("status"));
		// terminateBatch without a threadGroup.
		assertEquals("Null name for threadgroup", call("adHocAPICall", "terminateBatch", "{}", null).get("errorData"));
	}

	/** Sends a SourceSpecification call, as a multipart post when files are given. */
	private JSONObject call(String request, String method, String params, Map<String, String> files) throws Exception {
		JSONObject req = host.request(request);
		// params is spliced in as raw JSON text, so a clientPull channel name must be passed
		// already in double quotes.
		req.put("SourceSpecification", JSONObject.parse("{\"apiMethod\":\"" + method + "\",\"params\":" + params + "}"));
		return JSONObject.parse(files == null ? host.post(req) : host.postMultipart(req, files));
	}

	/** Starts the script over the invoices; gives the reply's data (thread group and channel). */
	private JSONObject run(String script, String... ids) throws Exception {
		JSONObject req = host.request("batchScript");
		req.put("scriptText", script);
		req.put("scriptType", "Jscript");
		// timeout travels as a string, which the server parses as a number.
		req.put("timeout", "1");
		JSONArray data = new JSONArray();
		for (String id : ids)
			data.add(JSONObject.parse("{\"object\":{\"classId\":\"Invoice\",\"objectId\":\"" + id + "\",\"objectStore\":\"" + os + "\"}}"));
		req.put("data", data);
		JSONObject started = (JSONObject) JSONObject.parse(host.post(req)).get("data");
		assertNotNull(started.get("ThreadGroup"));
		return started;
	}

	/** The channel's messages, pulled until the all-done or abort status. */
	private List<String> pull(JSONObject started) throws Exception {
		List<String> messages = new ArrayList<>();
		String channel = '"' + (String) started.get("ChannelName") + '"';
		// Stops once the last message holds "status":1 or "status":-3 followed by a non-digit, so
		// {"status":1} ends the loop while "status":-1 and "status":10 do not; the test's timeout
		// ends a run that never finishes.
		while (messages.isEmpty() || !messages.get(messages.size() - 1).matches(".*\"status\":(1|-3)\\D.*")) {
			for (Object m : (JSONArray) call("adHocAPICall", "clientPull", channel, null).get("data"))
				messages.add((String) m);
			// Spaces out the polls.
			Thread.sleep(100);
		}
		return messages;
	}

	private String invoiceId(String name) throws Exception {
		return (String) P8BatchMediatorTest.fetch(host, "Invoice", name, os).get("objectId");
	}
}
