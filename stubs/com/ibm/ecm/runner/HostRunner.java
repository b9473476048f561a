// Stand-in for the document-management web host: Jetty on localhost that loads the plug-in by class
// name, signs users in, hands plugin.do calls to the plug-in's services and answers the engine
// server's /clientDownload service from a folder of packages. Settings (system properties):
// runner.port (default 9080, 0 picks a free port), runner.packages (default "packages"),
// runner.pluginMode (the web application's context parameter pluginMode, unset by default).
package com.ibm.ecm.runner;

import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginFeature;
import com.ibm.ecm.extension.PluginLayout;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.util.ContainerConnection;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.sun.security.auth.UserPrincipal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.CommonsMultipartRequestHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HostRunner extends HttpServlet {
	private static final String PLUGIN_CLASS = "com.fentanix.acce.AccePlugin";

	private final Plugin plugin;

	private final JSONObject registration;

	private HostRunner(Plugin plugin) {
		this.plugin = plugin;
		this.registration = registration(plugin);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("runner.port", 9080)).join();
	}

	/** Loads and registers the plug-in, then serves on localhost at the port (0: a free one). */
	public static Server start(int port) throws Exception {
		Plugin plugin = (Plugin) Class.forName(PLUGIN_CLASS).getDeclaredConstructor().newInstance();
		plugin.applicationInit(null, new PluginServiceCallbacks());
		HostRunner host = new HostRunner(plugin);
		System.out.println("Registered plug-in: " + host.registration.serialize(true));
		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(host), "/");
		if (System.getProperty("runner.pluginMode") != null)
			context.setInitParameter("pluginMode", System.getProperty("runner.pluginMode"));
		server.setHandler(context);
		server.start();
		System.out.println("Host runner listening on " + server.getURI());
		return server;
	}

	// The plug-in's metadata as the host reads it; also served at GET /plugins.
	private static JSONObject registration(Plugin plugin) {
		Locale locale = Locale.getDefault();
		JSONObject reg = new OrderedJSONObject();
		reg.put("id", plugin.getId());
		reg.put("name", plugin.getName(locale));
		reg.put("version", plugin.getVersion());
		reg.put("script", plugin.getScript());
		reg.put("cssFileName", plugin.getCSSFileName());
		reg.put("dojoModule", plugin.getDojoModule());
		JSONArray services = new JSONArray();
		for (PluginService service : plugin.getServices())
			services.add(service.getId());
		reg.put("services", services);
		JSONArray layouts = new JSONArray();
		for (PluginLayout layout : plugin.getLayouts()) {
			JSONObject o = idAndName(layout.getId(), layout.getName(locale));
			o.put("layoutClass", layout.getLayoutClass());
			layouts.add(o);
		}
		reg.put("layouts", layouts);
		JSONArray features = new JSONArray();
		for (PluginFeature feature : plugin.getFeatures()) {
			JSONObject o = idAndName(feature.getId(), feature.getName(locale));
			o.put("description", feature.getDescription(locale));
			o.put("iconUrl", feature.getIconUrl());
			o.put("featureIconTooltipText", feature.getFeatureIconTooltipText(locale));
			o.put("contentClass", feature.getContentClass());
			o.put("popupWindowClass", feature.getPopupWindowClass());
			o.put("popupWindowTooltipText", feature.getPopupWindowTooltipText(locale));
			o.put("preLoad", feature.isPreLoad());
			o.put("helpContext", feature.getHelpContext());
			o.put("configurationDijitClass", feature.getConfigurationDijitClass());
			features.add(o);
		}
		reg.put("features", features);
		return reg;
	}

	private static JSONObject idAndName(String id, String name) {
		JSONObject o = new OrderedJSONObject();
		o.put("id", id);
		o.put("name", name);
		return o;
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getRequestURI();
		boolean post = "POST".equals(req.getMethod());
		try {
			if (post && path.equals("/logon"))
				logon(req, resp);
			else if (post && path.equals("/plugin.do"))
				plugin(req, resp);
			else if (path.equals("/plugins"))
				registration.serialize(resp.getWriter());
			else if (path.equals("/clientDownload"))
				clientDownload(req, resp);
			else
				resp.sendError(404);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	// Sign-in: any non-empty user id is accepted; a new session gets the "containers" table
	// desktop id -> user id -> ContainerConnection holding the user's Subject.
	private static void logon(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String userId = req.getParameter("userid");
		String desktop = req.getParameter("desktop");
		JSONObject ret = new JSONObject();
		// No password parameter is read, unlike the real host, which authenticates the user
		// against the repository before it opens a session; the Subject built below therefore
		// holds only a principal and no credentials, so the session carries no credentials for the
		// plug-in to pass on.
		if (userId == null || userId.isEmpty() || desktop == null || desktop.isEmpty()) {
			resp.setStatus(401);
			ret.put("errorData", "userid and desktop are required");
		} else {
			HttpSession old = req.getSession(false);
			if (old != null)
				old.invalidate();
			Subject subject = new Subject();
			subject.getPrincipals().add(new UserPrincipal(userId));
			Hashtable<String, ContainerConnection> users = new Hashtable<>();
			users.put(userId, new ContainerConnection(subject));
			Hashtable<String, Hashtable<String, ContainerConnection>> containers = new Hashtable<>();
			containers.put(desktop, users);
			req.getSession(true).setAttribute("containers", containers);
			ret.put("userid", userId);
			ret.put("desktop", desktop);
		}
		resp.setContentType("application/json");
		ret.serialize(resp.getWriter());
	}

	// plugin.do?plugin=<plugin id>&action=<service id>
	private void plugin(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		PluginService service = null;
		if (plugin.getId().equals(req.getParameter("plugin")))
			for (PluginService s : plugin.getServices())
				if (s.getId().equals(req.getParameter("action")))
					service = s;
		if (service == null) {
			resp.sendError(404, "no such plug-in service");
			return;
		}
		if (ServletFileUpload.isMultipartContent(req))
			req = multipart(req);
		service.execute(new PluginServiceCallbacks(), req, resp);
	}

	// As the host's upload action: Struts' own handler parses the parts (kept in memory, in the
	// UTF-8 the host's pages send), its text elements serve as request parameters and its file
	// elements sit in the Struts form in the request attribute the plug-in reads.
	private static HttpServletRequest multipart(HttpServletRequest req) throws Exception {
		if (req.getCharacterEncoding() == null)
			req.setCharacterEncoding("UTF-8");
		CommonsMultipartRequestHandler handler = new CommonsMultipartRequestHandler() {
			@Override
			protected long getSizeMax(ModuleConfig config) {
				// Returning -1 removes the upload size limit that Struts' handler otherwise takes
				// from the module configuration's maxFileSize (250M by default), so a request of
				// any size is parsed here without being rejected.
				return -1;
			}

			@Override
			protected long getSizeThreshold(ModuleConfig config) {
				return Integer.MAX_VALUE;
			}

			@Override
			protected String getRepositoryPath(ModuleConfig config) {
				return System.getProperty("java.io.tmpdir");
			}
		};
		handler.handleRequest(req);
		ActionForm form = new ActionForm() {
		};
		form.setMultipartRequestHandler(handler);
		req.setAttribute("com.ibm.ecm.struts.actions.FileUploadActionForm", form);
		return new HttpServletRequestWrapper(req) {
			@Override
			public String getParameter(String name) {
				String[] values = (String[]) handler.getTextElements().get(name);
				return values != null ? values[0] : super.getParameter(name);
			}
		};
	}

	// The client-download service. The packages folder holds one folder per package (its id) with
	// package.properties (description, version, serverbuildnumber), and in it one folder per
	// feature (its id) with feature.properties (description, buildnumber, language,
	// applicationservertype) beside the feature's component files.
	private static void clientDownload(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		File root = new File(System.getProperty("runner.packages", "packages")).getCanonicalFile();
		if ("download".equals(req.getParameter("command"))) {
			File file = new File(root, req.getParameter("filePath")).getCanonicalFile();
			if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
				resp.sendError(404);
				return;
			}
			resp.setContentType("application/octet-stream");
			Files.copy(file.toPath(), resp.getOutputStream());
			return;
		}
		StringBuilder xml = new StringBuilder();
		if ("package".equals(req.getParameter("searchType"))) {
			xml.append("<packages>");
			for (File pkg : folders(root, "package.properties"))
				described(xml, "package", pkg, "package.properties", "description", "version", "serverbuildnumber").append("</package>");
			xml.append("</packages>");
		} else {
			xml.append("<features>");
			for (File feature : folders(new File(root, req.getParameter("packageId")), "feature.properties")) {
				described(xml, "feature", feature, "feature.properties", "description", "buildnumber", "language", "applicationservertype").append("<components>");
				for (File c : feature.listFiles(f -> f.isFile() && !f.getName().equals("feature.properties"))) {
					String name = c.getName();
					xml.append("<component type=\"").append(esc(name.substring(name.lastIndexOf('.') + 1))).append("\" size=\"").append(c.length()).append("\">");
					xml.append(esc(root.toPath().relativize(c.toPath()).toString().replace(File.separatorChar, '/'))).append("</component>");
				}
				xml.append("</components></feature>");
			}
			xml.append("</features>");
		}
		resp.setContentType("text/xml");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().print(xml);
	}

	private static File[] folders(File dir, String descriptor) {
		File[] found = dir.listFiles(f -> new File(f, descriptor).isFile());
		if (found == null)
			return new File[0];
		Arrays.sort(found);
		return found;
	}

	// Opens <tag id="folder name"> and writes one element per key from the folder's descriptor.
	private static StringBuilder described(StringBuilder xml, String tag, File folder, String descriptor, String... keys) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, descriptor))) {
			p.load(in);
		}
		xml.append('<').append(tag).append(" id=\"").append(esc(folder.getName())).append("\">");
		for (String key : keys)
			xml.append('<').append(key).append('>').append(esc(p.getProperty(key, ""))).append("</").append(key).append('>');
		return xml;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
