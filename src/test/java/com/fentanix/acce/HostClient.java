package com.fentanix.acce;

import com.ibm.ecm.runner.HostRunner;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWSession;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A client of the host runner, which it starts once in this JVM on a free port; each client has
 * its own cookies, so its own session.
 */
public class HostClient {
	private static Server server;

	public final String base;

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public HostClient() throws Exception {
		synchronized (HostClient.class) {
			if (server == null)
				server = HostRunner.start(0);
		}
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)));
	}

	public String signIn(String userId) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + "/logon"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString("userid=" + userId + "&desktop=admin")));
	}

	/** A process engine session on the connection point, opened as the plug-in opens one. */
	public VWSession peSession(String connPoint) {
		VWSession session = new VWSession();
		session.setBootstrapCEURI(base + "/wsi/FNCEWS40MTOM");
		session.logon(connPoint);
		return session;
	}

	/** The engine-object JSON of an object (by id or name) of the object store, or of the domain when it is null. */
	public JSONObject fetch(String classId, String objectId, String objectStore) throws Exception {
		JSONObject spec = new OrderedJSONObject();
		spec.put("classId", classId);
		spec.put("objectId", objectId);
		spec.put("objectStore", objectStore);
		JSONObject req = request("fetchInstance");
		req.put("SourceSpecification", spec);
		return JSONObject.parse(post(req));
	}

	/** The value of a property of an object's engine-object JSON. */
	public static Object value(Object object, String property) {
		return ((JSONObject) ((JSONObject) ((JSONObject) object).get("properties")).get(property)).get("value");
	}

	/** A request of the given name for the runner's engines and the desktop signed in to. */
	public JSONObject request(String name) {
		JSONObject req = new OrderedJSONObject();
		req.put("request", name);
		req.put("serverName", base + "/wsi/FNCEWS40MTOM");
		req.put("desktopId", "admin");
		return req;
	}

	public String post(JSONObject request) throws Exception {
		return exchange(request).body();
	}

	/** Posts the request and gives the whole response, headers and body. */
	public HttpResponse<String> exchange(JSONObject request) throws Exception {
		return http.send(service().POST(BodyPublishers.ofString(request.toString())).build(), BodyHandlers.ofString());
	}

	/** Posts the request and gives the reply's bytes (binary replies). */
	public byte[] postForBytes(JSONObject request) throws Exception {
		return http.send(service().POST(BodyPublishers.ofString(request.toString())).build(), BodyHandlers.ofByteArray()).body();
	}

	/** A request of the given name with the fields of a (lenient) JSON text. */
	public JSONObject request(String name, String fields) throws Exception {
		JSONObject req = request(name), more = JSONObject.parse(fields);
		for (Object key : more.keySet())
			req.put(key, more.get(key));
		return req;
	}

	/** Sends a request of the given name with the fields of a JSON text and parses the JSON reply. */
	public JSONObject call(String name, String fields) throws Exception {
		return JSONObject.parse(post(request(name, fields)));
	}

	/** Posts the request as json_content with files (field name, also the file name, to text). */
	public String postMultipart(JSONObject request, Map<String, String> files) throws Exception {
		String boundary = "hostclient" + System.nanoTime();
		StringBuilder body = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json_content\"\r\n\r\n" + request + "\r\n");
		for (Map.Entry<String, String> file : files.entrySet())
			body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getKey()
					+ "\"\r\nContent-Type: text/plain\r\n\r\n" + file.getValue() + "\r\n");
		body.append("--" + boundary + "--\r\n");
		return send(service().header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(BodyPublishers.ofString(body.toString())));
	}

	private HttpRequest.Builder service() {
		return HttpRequest.newBuilder(URI.create(base + "/plugin.do?plugin=AccePlugin&action=accePluginService"));
	}

	private String send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), BodyHandlers.ofString()).body();
	}
}
