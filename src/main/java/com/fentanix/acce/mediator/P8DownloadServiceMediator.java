/*
 * Serves client-download requests: execute refuses one server type, then dispatches apiMethod to
 * the package listing, a zipped feature download or a restricted-groups lookup. The listing sends
 * a search command to the clientDownload service at the address from getDownloadUrl and parses the
 * XML reply with StAX. Each package found triggers a second search for its features, and
 * _parseFeature and parseComponents add each feature's components and summed size. download
 * fetches each component path from the same service and writes it as an entry of a zip streamed to
 * the response. Every remote call goes through getDownloadUrl, so the downloaderUrl system
 * property redirects all of them.
 */
package com.fentanix.acce.mediator;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import com.fentanix.acce.ACCELogger;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Provides the client download package information and downloads features as zip files.
 */
public class P8DownloadServiceMediator extends P8BaseMediator {

	/**
	 * Keys of the JSON built for packages, features and components. DESCRIPTION, BUILD_NUMBER,
	 * LANGUAGE, APPLICATONSERVERTYPE and COMPONENTS double as the XML element names matched in
	 * _parseFeature.
	 */
	private static final String VERSION = "version";
	private static final String SERVER_BUILD_NUMBER = "serverbuildnumber";
	private static final String FEATURES = "features";
	private static final String DESCRIPTION = "description";
	private static final String BUILD_NUMBER = "buildnumber";
	private static final String LANGUAGE = "language";
	private static final String APPLICATONSERVERTYPE = "applicationservertype";
	private static final String COMPONENTS = "components";
	private static final String TYPE = "type";
	private static final String ID = "id";
	private static final String SIZE = "size";
	private static final String PATH = "path";
	private static final String NAME = "name";

	public P8DownloadServiceMediator(PluginServiceCallbacks serviceCallback, JSONObject jsonRequest, HttpServletResponse resp) {
		super(serviceCallback, jsonRequest, resp);
	}

	@Override
	public void execute() throws Exception{
		JSONObject sourceSpec = (JSONObject)request.get("SourceSpecification");
		String method = (String)sourceSpec.get("apiMethod");
		JSONObject args = (JSONObject)sourceSpec.get("params");
		
		// The server check runs before dispatch, so on a matching server every method, including
		// getRestrictedGroups, is refused.
		String serverInfo = req.getSession().getServletContext().getServerInfo();
		if (serverInfo.contains("IBM WebSphere Liberty"))
			throw new RuntimeException("Client Download not available in liberty ear file");
		
		if ("getDownloadPackageInfo".equals(method))
			getDownloadPackageInfo();
		else if ("download".equals(method))
			download(args);
		else if ("getRestrictedGroups".equals(method)){
			// The path comes straight from the client's params; readGroupsConfigFile checks it
			// before opening anything.
			String location =(String)args.get("restrictedGroupsPropsFile");
			readGroupsConfigFile(location);
		}else
			throw new RuntimeException("not supported method invoked. class: "+ getClass().getName() + "method="+method);
	}

	// Connect to the source server to get the information on the packages available for download
	private void getDownloadPackageInfo() throws IOException, XMLStreamException {
		JSONObject jobj = new JSONObject();
		JSONArray pkgs = getPackages();
		jobj.put("packages", pkgs);
		// The client gets the package list plus a URL prefix; it appends a component path to form
		// the same download request that restDownloadJar issues.
		jobj.put("url", getDownloadUrl() + "?command=download&filePath=");
		returnResponse(jobj);
	}
	
	
	private void readGroupsConfigFile(String propFileLocattion) throws Exception{
		
		JSONObject jobj = new JSONObject();
		// Reads only files in the folder of the file that the restrictedGroups JVM parameter names
		String groupsFile = System.getProperty("restrictedGroups");
		// Both paths are made canonical first, so ".." segments and links are resolved before
		// comparing. Path.startsWith compares whole name elements, so with the groups file at
		// /opt/cfg/groups.properties, /opt/cfg/x.properties passes and /opt/cfg2/x.properties
		// fails. A missing restrictedGroups property rejects every request.
		if (groupsFile == null || !new File(propFileLocattion).getCanonicalFile().toPath().startsWith(new File(groupsFile).getCanonicalFile().getParentFile().toPath()))
			throw new RuntimeException(propFileLocattion + " is not in the folder of the restricted groups file");
		try(InputStream inp = new FileInputStream(new File(propFileLocattion))){
		    Properties p=new Properties();
		    p.load(inp);
			// Properties.getProperty gives null for an absent key, so a file without these keys
			// still answers, with null values.
			jobj.put("ClassDesigner", p.getProperty("ClassDesigner"));
			jobj.put("ApplicationDesigner", p.getProperty("ApplicationDesigner"));
			
		}catch(Exception e){
			// The error is printed and rethrown, so returnResponse is skipped and the caller gets
			// the failure.
			e.printStackTrace();
			throw e;
		}
		returnResponse(jobj);
	}

	// Downloads the components of a feature as one zip file
	private void download(JSONObject args)
	{
		// description names the zip and must be non-empty; components must hold at least one entry
		// with name and path. Example: "Admin Tools" downloads as "AdminTools.zip".
		String description = (String)args.get("description");
		JSONArray components = (JSONArray)args.get("components");
		
		if (description == null || "".equals(description))
			throw new RuntimeException("Invalid feature name, please check your input");
			
		if (components == null || components.size() < 1)
			throw new RuntimeException("No component specified for feature download: " + description);
			
		String fileName = description.replaceAll("\\s", "") + ".zip";
		// compressed files type
		System.out.println("zip download");
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
		ServletOutputStream out = null;
		ZipOutputStream zipfile = null;
		byte[] bytes = new byte[2048];

		try {
			out = response.getOutputStream();
			zipfile = new ZipOutputStream(out);
			int bytesRead;
			ZipEntry zipentry = null;

			Iterator it = components.iterator();
			while (it.hasNext()){
				JSONObject comp = (JSONObject)it.next();

				String fName = (String)comp.get("name");
				String path = (String)comp.get("path");
				// Each component becomes one zip entry named by its name field. ZipOutputStream
				// rejects a repeated entry name with a ZipException, which lands in the catch
				// below.
				zipentry = new ZipEntry(fName);
				zipfile.putNextEntry(zipentry);
				
				// Each component is fetched remotely and copied in 2048-byte reads;
				// try-with-resources closes its stream before the next entry starts.
				try (InputStream in = restDownloadJar(path)) {
					while ((bytesRead = in.read(bytes)) != -1) {
						zipfile.write(bytes, 0, bytesRead);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown. Headers and part of the archive may already be
			// sent, so the client can receive a shortened zip.
			ACCELogger.logError(this, "download", "Exception occured during zip download: " + fileName, e);
		} finally {
			try {
				// Closing the zip stream writes the archive's central directory; it must come
				// before the servlet stream is closed.
				zipfile.close();
				out.close();
			}catch (IOException ex) {
				ACCELogger.logError(this, "download", "Exception occured during zip download: " + fileName, ex);
			}
		}
	}
	
	// Jar files are downloaded through the REST service
	private InputStream restDownloadJar(String filePath) throws IOException {
		// filePath is appended to the download command as given.
		String urlStr = getDownloadUrl() + "?command=download&filePath=" + filePath;
		URL url = new URL( urlStr );
		URLConnection connection = url.openConnection();
		return connection.getInputStream();
	}
	
	// get download url from the current connection, if it is not an http uri, use the request url
	private String getDownloadUrl(){
		// make sure the url do not have extra forward slash
		String url = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
		String uriStr = connection.getURI();
		if(uriStr.startsWith("http")) {
			try {
				URL tempurl = new URL(uriStr);
				url = tempurl.getProtocol() + "://" + tempurl.getHost() + ":" + (tempurl.getPort() == -1 ? tempurl.getDefaultPort() : tempurl.getPort());
			} catch (IOException e1) {

			}
		}
		
		//this is used to support cross domain, like the client downloader is deployed in domain B, the ecm that user wants to customize is deployed in domain A,
		//A user can use this variable to specify domain B url.
		try{
			if (System.getProperty("com.fentanix.acce.downloaderUrl") != null)
				url = System.getProperty("com.fentanix.acce.downloaderUrl").trim();		
		}catch (Exception e) {}		
		
		return url + "/clientDownload";
	}
	
	// Get the list of packages available at the server
	private JSONArray getPackages() throws IOException, XMLStreamException {
		connection.getURI();
		String urlStr = getDownloadUrl() + "?command=search&searchType=package";
		URL url = new URL( urlStr );
		URLConnection conn;
		try {
			conn = url.openConnection();
		} catch (IOException ie) {
			throw ie;
		}

		JSONArray packages = new JSONArray();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		StringBuffer buffer = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}
		reader.close();

	    // Lines are joined without separators before parsing, so line breaks inside text content
	    // are lost. Whitespace between tags does not change the elements read.
	    InputStream xmlAsStream = new ByteArrayInputStream(buffer.toString().getBytes());
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entity support is switched off on each factory before the reply is parsed.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader parser = factory.createXMLStreamReader(xmlAsStream);
		boolean done = false;
		
		// Events are pulled until the closing packages element; a reply without it leaves the loop
		// running to the end of the document.
		while (!done) {
			parser.next();
			if (parser.getEventType() == START_ELEMENT && parser.getLocalName().equals("package") ) {
				JSONObject p = new OrderedJSONObject();
				// The package id is the first attribute by position, not by name, so attribute
				// order in the reply matters.
				p.put(ID, parser.getAttributeValue(0));
				parser.next(); 
				while (true) {
					if (parser.getEventType() == START_ELEMENT) {
						if( parser.getLocalName().equals(DESCRIPTION) ) {
							p.put(DESCRIPTION, parser.getElementText());
						} else if( parser.getLocalName().equals("version") ) {
							p.put(VERSION, parser.getElementText());
						} else if( parser.getLocalName().equals("serverbuildnumber") ) {
							p.put(SERVER_BUILD_NUMBER, parser.getElementText());
						}
					}
					if( parser.getEventType() == END_ELEMENT && parser.getLocalName().equals("package") ) {
						// Each package costs one more HTTP request. Missing id, version or build
						// number fields are concatenated into that query as the text "null".
						JSONArray features = _getFeatures((String)p.get(ID), (String)p.get(VERSION), (String)p.get(SERVER_BUILD_NUMBER));
						p.put(FEATURES, features);
						packages.add(p);
						break;
					} else {
						parser.next(); 
					}
				}
			} else if (parser.getEventType() == END_ELEMENT && parser.getLocalName().equals("packages") ) {
				done = true;
			}
		}

		return packages;
	}

	// Get the list of packages' available features at the source server
	private JSONArray _getFeatures (String packageId, String version, String serverBuildNumber) throws IOException, XMLStreamException {
		// Query values are concatenated unencoded, the same way as in restDownloadJar.
		String urlStr = getDownloadUrl() + "?command=search&searchType=feature&packageId=" + packageId + "&version=" + version + "&serverBuildNumber=" + serverBuildNumber;
		URL url = new URL( urlStr );
		URLConnection connection = url.openConnection();
		JSONArray features = new JSONArray();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String line;
		StringBuffer buffer = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}
		reader.close();
		
	    InputStream xmlAsStream = new ByteArrayInputStream(buffer.toString().getBytes());
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader parser = factory.createXMLStreamReader(xmlAsStream);
		boolean done = false;
		
		while (!done) {
			parser.next();
			// _parseFeature consumes events up to the closing feature element. The check below
			// therefore sees only the parser's current event.
			if ( parser.getEventType() == START_ELEMENT && parser.getLocalName().equals("feature")) {
				JSONObject f = _parseFeature(parser);
				features.add(f);
			}
			if( parser.getEventType() == END_ELEMENT && parser.getLocalName().equals("features") ) {
				done = true;
			}
		}

		return features;
	}

	/**
	 * Must be called with the parser on a feature start tag, whose first attribute becomes the id,
	 * and returns with the parser on the matching end tag. Known children are copied as text, and
	 * a components child is handed to parseComponents, whose total becomes the feature's size.
	 */
	private JSONObject _parseFeature(XMLStreamReader parser) throws XMLStreamException {
		JSONObject f = new JSONObject();
		f.put(ID, parser.getAttributeValue(0));
		boolean done = false;
		while (!done) {
			parser.next();
			if (parser.getEventType() == START_ELEMENT) {
				if( parser.getLocalName().equals(DESCRIPTION) ) {
					f.put(DESCRIPTION, parser.getElementText());
				} else if( parser.getLocalName().equals(BUILD_NUMBER) ) {
					f.put(BUILD_NUMBER, parser.getElementText());
				} else if( parser.getLocalName().equals(LANGUAGE) ) {
					f.put(LANGUAGE, parser.getElementText());
				} else if( parser.getLocalName().equals(APPLICATONSERVERTYPE) ) {
					f.put(APPLICATONSERVERTYPE, parser.getElementText());
				} else if( parser.getLocalName().equals(COMPONENTS) ) {
					int fsize = parseComponents(parser, f);
					f.put(SIZE, fsize);
				}
			}
			if( parser.getEventType() == END_ELEMENT && parser.getLocalName().equals("feature") ) {
				done = true;
			}
		}
		
		return f;
	}

	/**
	 * Starts on the components start tag without advancing first, then steps through component
	 * elements until the closing components tag, where it stops. Each component takes type from
	 * attribute 0 and size from attribute 1 by position, and a non-numeric size makes parseInt
	 * throw. Sizes are summed: components of 100 and 250 return 350.
	 */
	private static int parseComponents (XMLStreamReader parser, JSONObject f) throws XMLStreamException {

		JSONArray components = new JSONArray();
		boolean done = false;
		int size = 0;
		
		while (!done) {
            JSONObject component = new JSONObject();
			if (parser.getEventType() == START_ELEMENT && parser.getLocalName().equals("component") ) {
				component.put(TYPE, parser.getAttributeValue(0));
				int csize = Integer.parseInt(parser.getAttributeValue(1));
				size += csize;
				component.put(SIZE, csize);
				// getElementText leaves the parser on the component's end tag, so the following
				// next() moves on to the sibling.
				String path = parser.getElementText();
				component.put(PATH, path);
				// The name is the text after the last '/': "lib/x/tool.jar" gives "tool.jar". A
				// path without '/' gives index -1 + 1 = 0 and keeps the whole path.
				component.put(NAME, path.substring(path.lastIndexOf('/') + 1));
				components.add(component);
			}
			if( parser.getEventType() == END_ELEMENT && parser.getLocalName().equals("components") ) {
				done = true;
				break;
			} else {
				parser.next();
			}
		}
		f.put(COMPONENTS, components);
		
		return size;
	}

	/**
	 * Builds a mediator with null callbacks, request and response, and prints the package list
	 * JSON to standard output.
	 */
	public static void main(String[] args) {
		// for debugging
		P8DownloadServiceMediator download = new P8DownloadServiceMediator(null, null, null);
		JSONObject jobj = new JSONObject();
		try {
			JSONArray pkgs = download.getPackages();
			jobj.put("packages", pkgs);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		System.out.println(jobj.toString());
	}
}
