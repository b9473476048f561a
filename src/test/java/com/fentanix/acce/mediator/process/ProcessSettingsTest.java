/*
 * Tests the processMediator system administration settings of region 1 on pecp1. It covers
 * fetching the stored settings and saving many sections at once, after which a fetch must show
 * them. It also covers database connection checks, the locale lists, and the error answers when
 * data, command, database type or connection point is missing. Before each test the settings are
 * taken through a direct PE session, and they are committed back afterwards.
 */
package com.fentanix.acce.mediator.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemAdministration;

import java.util.Base64;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The workflow system settings of region 1 through processMediator; the settings are put back after each test. */
public class ProcessSettingsTest {
	private HostClient host;
	private VWSystemAdministration saved;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("p8admin");
		VWSession s = host.peSession("pecp1");
		saved = s.fetchSystemAdministration();
	}

	@After
	public void restore() {
		saved.commit();
	}

	/**
	 * A null command or sub still puts its key, with a null value. A null data leaves the data key
	 * out, which savingWithoutDataAnswersTheError relies on.
	 */
	private JSONObject send(String command, String sub, String data) throws Exception {
		JSONObject req = host.request("processMediator");
		req.put("connectionPointName", "pecp1");
		req.put("command", command);
		req.put("sub_request", sub);
		if (data != null) req.put("data", JSONObject.parse(data.replace('\'', '"')));
		return JSONObject.parse(host.post(req));
	}

	/**
	 * Casts list to a JSONArray and returns its i-th item. Any other type throws
	 * ClassCastException.
	 */
	private static JSONObject item(Object list, int i) {
		return (JSONObject) ((JSONArray) list).get(i);
	}

	@Test
	public void readsTheSettings() throws Exception {
		// Numbers and flags here come back as strings, such as 8 and true.
		JSONObject r = send("fetchInstance", "processSystemAdministration", null);
		assertEquals("en_US", r.get("localeProgName"));
		assertEquals("P8Admins", r.get("administratorGroup"));
		assertEquals("jdbc:db2://localhost:50000/ORDERS", item(r.get("dbExecuteConnections"), 0).get("URL"));
		assertEquals("true", ((JSONObject) r.get("emailNotification")).get("enabled"));
		assertEquals("8", item(item(r.get("serverInstanceSettings"), 0).get("properties"), 0).get("value"));
	}

	@Test
	public void savedSettingsShowInTheNextFetch() throws Exception {
		// Database passwords are sent base64-encoded.
		String pw = Base64.getEncoder().encodeToString("secret".getBytes());
		// The three runtime flags return combined in SystemWideFlags. Of the model attributes,
		// Department (status 3) is gone afterwards, while Budget (status 2) stays with value 1000.
		// The server instance properties end up as just the one sent.
		JSONObject r = send("saveInstance", "processSystemAdministration", "{'runtimeFlags':{'removeExpiredTimer':true,'enableProcessTermination':true,"
				+ "'enableCBEAdapter':true},'general':{'localeProgName':'de_DE','DateTimeMask':'dd.mm.yy hh:tt','rdbData':'D_TS','administratorGroup':'Editors'},"
				+ "'languagePacks':{'modifiedLanguagePacks':[{'Name':'fr_FR','dateTimePattern':'dd/MM/yy','characterSet':'UTF-8','status':2}]},"
				+ "'dbExecuteConnections':[{'OriginalName':'Stock','Status':3,'Name':'Stock','DBType':1,'UserName':'stock','Password':'" + pw + "'}],"
				+ "'emailNotification':{'enabled':false},'defaultNotificationSetting':5,'rulesListener':{'enabled':true,'host':'rules.local','port':4000},"
				+ "'advanced':{'serverInstances':[{'instanceName':'default','isDefault':true,'properties':[{'name':'Timeout','value':'30'}],'status':1}]},"
				+ "'modelAttributes':{'modifiedModelAttrs':[{'Name':'Department','Status':3,'Type':2},{'Name':'Budget','Status':2,'Type':1,'Value':1000}]}}");
		assertEquals("success", r.get("data"));

		r = send("fetchInstance", "processSystemAdministration", null);
		// The flags arrive as a Number under value, so intValue is compared with the OR of the
		// three bits.
		assertEquals(0x2 | 0x40 | 0x400, ((Number) ((JSONObject) r.get("SystemWideFlags")).get("value")).intValue());
		assertEquals("de_DE", r.get("localeProgName"));
		assertEquals("dd.mm.yy hh:tt", r.get("DateTimeMask"));
		// rdbData is checked as a substring of the serialized rdbObjects.
		assertTrue(r.get("rdbObjects").toString().contains("\"rdbData\":\"D_TS\""));
		assertEquals("Editors", r.get("administratorGroup"));
		// Added entries come after the existing ones, so fr_FR is the second language pack and
		// stock is the second connection.
		assertEquals("fr_FR", item(r.get("languagePacks"), 1).get("localeProgName"));
		assertEquals("stock", item(r.get("dbExecuteConnections"), 1).get("UserName"));
		assertEquals("false", ((JSONObject) r.get("emailNotification")).get("enabled"));
		// The value is a Long, because the parser reads integers as longs.
		assertEquals(5L, r.get("defaultNotificationSetting"));
		assertEquals("rules.local", ((JSONObject) r.get("rulesListener")).get("host"));
		JSONArray props = (JSONArray) item(r.get("serverInstanceSettings"), 0).get("properties");
		assertEquals(1, props.size());
		assertEquals("30", item(props, 0).get("value"));
		JSONArray attrs = (JSONArray) ((JSONObject) r.get("ModelAttributes")).get("value");
		assertEquals(1, attrs.size());
		assertEquals(1000L, ((JSONObject) ((JSONObject) item(attrs, 0).get("properties")).get("Value")).get("value"));
	}

	@Test
	public void savingWithoutDataAnswersTheError() throws Exception {
		assertEquals(Boolean.TRUE, send("saveInstance", "processSystemAdministration", null).get("hasError"));
	}

	@Test
	public void verifiesAnEditedDBConnection() throws Exception {
		String pw = Base64.getEncoder().encodeToString("secret".getBytes());
		// With hasChanged true, the url, user and password in the request are what get checked.
		JSONObject r = send("processVerify_DBConnection", null, "{'dbxName':'Orders','url':'jdbc:db2://db.local:50000/ORDERS','dbType':2,"
				+ "'userName':'orders','hasChanged':true,'password':'" + pw + "'}");
		assertEquals(Boolean.TRUE, r.get("validate"));
	}

	@Test
	public void verifiesAnUnchangedDBConnectionAsStored() throws Exception {
		// Even with an invalid url this validates, so with hasChanged false the stored Orders
		// connection is what gets checked.
		JSONObject r = send("processVerify_DBConnection", null, "{'dbxName':'Orders','url':'not a url','dbType':2,'hasChanged':false}");
		assertEquals(Boolean.TRUE, r.get("validate"));
	}

	@Test
	public void savingAnEditedDBConnectionWithoutItsPasswordKeepsIt() throws Exception {
		// An empty Password on an edited entry with status 1 keeps the stored password. The check
		// of the stored connection passing afterwards shows this.
		assertEquals("success", send("saveInstance", "processSystemAdministration", "{'dbExecuteConnections':[{'OriginalName':'Orders','Status':1,"
				+ "'Name':'Orders','DBName':'ORDERS','DBType':2,'DBHost':'db.local','Port':50000,'UserName':'orders','Password':'',"
				+ "'URL':'jdbc:db2://db.local:50000/ORDERS'}]}").get("data"));
		JSONObject r = send("processVerify_DBConnection", null, "{'dbxName':'Orders','dbType':2,'hasChanged':false}");
		assertEquals(Boolean.TRUE, r.get("validate"));
	}

	@Test
	public void verifyingWithoutDBTypeAnswersTheError() throws Exception {
		JSONObject r = send("processVerify_DBConnection", null, "{'dbxName':'Orders','hasChanged':false}");
		// When dbType is missing, the server fails with NullPointerException, reported in
		// errorData.
		assertTrue(((String) r.get("errorData")).contains("NullPointerException"));
	}

	@Test
	public void listsTheLocales() throws Exception {
		JSONObject r = send("fetchInstance", "getProcessAvailableLocales", null);
		String country = null;
		for (Object l : (JSONArray) r.get("AvailableLocales"))
			if (((JSONObject) l).get("localeProgName").equals("de_DE")) country = (String) ((JSONObject) l).get("localeCountry");
		assertEquals("Germany", country);
		// The server's default locale is compared with this JVM's default, so the two must match
		// for the test to pass.
		assertEquals(Locale.getDefault().toString(), send("fetchInstance", "getProcessDefaultLocale", null).get("localeProgName"));
	}

	@Test
	public void localesWithoutCommandAnswerTheError() throws Exception {
		assertEquals(Boolean.TRUE, send(null, "getProcessAvailableLocales", null).get("hasError"));
	}

	@Test
	public void requestWithoutConnectionPointAnswersTheError() throws Exception {
		// Built by hand to leave out connectionPointName, which send always sets. The reply
		// carries a fixed message.
		JSONObject req = host.request("processMediator");
		req.put("command", "fetchInstance");
		req.put("sub_request", "processSystemAdministration");
		JSONObject r = JSONObject.parse(host.post(req));
		assertEquals("P8ProcessMediator: execute() - Connection point Name is null", r.get("errorData"));
	}
}
