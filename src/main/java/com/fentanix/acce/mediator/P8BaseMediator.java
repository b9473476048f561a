/*
 * Base class for plugin service handlers that work against a content engine. The constructor reads
 * the serverName value from the JSON request and opens a connection to that URI. Subclasses
 * implement execute and use the helpers here to reach the domain, object stores, single objects
 * and process engine sessions through that connection. setRequest must be called before
 * getSession, isMultipartRequest or getContentDispositionHeader, since they read the servlet
 * request. Results go out through returnResponse, either as plain JSON or wrapped in HTML.
 */
package com.fentanix.acce.mediator;

import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.InstantiatingScope;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.Scope;
import com.fentanix.api.property.PropertyFilter;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.server.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public abstract class P8BaseMediator {
    protected PluginServiceCallbacks callbacks;

    protected JSONObject request;

    protected HttpServletResponse response;

    protected Connection connection;

    /**
     * Null until setRequest is called.
     */
    protected HttpServletRequest req;

    protected String connectionUri;

    /**
     * Leaves all fields null; getConnection then throws.
     */
    public P8BaseMediator() {
    }

    public P8BaseMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response) {
        this.callbacks = callbacks;
        this.request = request;
        this.response = response;
        // A missing or empty serverName aborts construction before any connection is made.
        connectionUri = (String) request.get("serverName");
        if (connectionUri == null || "".equals(connectionUri)) throw new RuntimeException(
                "serverName parameter is null or empty!");
        connection = Factory.Connection.getConnection(connectionUri);
    }

    public HttpSession getSession() {
        return req.getSession();
    }

    public void setRequest(HttpServletRequest request) {
        req = request;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public String getServerName() {
        // Reads the server key, which is separate from the serverName key used for the connection.
        return (String) request.get("server");
    }

    public Domain getDomain() {
        return getDomain(null);
    }

    public Domain getDomain(PropertyFilter filter) {
        return Factory.Domain.fetchInstance(getConnection(), null, filter);
    }

    /**
     * Searches the domain's object stores one by one, comparing id with each store's Id in string
     * form. The match is refreshed from the server before it is returned, and an empty id or no
     * match yields null.
     */
    public ObjectStore getObjectStore(String id) {
        if (id == null || "".equals(id)) return null;
        Domain domain = getDomain();
        ObjectStoreSet oss = domain.get_ObjectStores();
        Iterator it = oss.iterator();
        while (it.hasNext()) {
            ObjectStore os = (ObjectStore) it.next();
            if (id.equals(os.get_Id().toString())) {
                os.refresh();
                return os;
            }
        }
        return null;
    }

    /**
     * Only the Domain and ObjectStore class names are handled, and any other value throws; the
     * ObjectStore branch can still return null when no store has that id.
     */
    public Scope resolveScope(String scopeClass, String scopeId) {
        if (scopeClass == null || "".equals(scopeClass)) throw new RuntimeException(
                "scopeClass cannot be null or empty String");

        if ("com.fentanix.api.core.Domain".equals(scopeClass)) {
            return getDomain();
        } else if ("com.fentanix.api.core.ObjectStore".equals(scopeClass)) {
            if (scopeId == null || "".equals(scopeId)) throw new RuntimeException(
                    "scopeId cannot be null or empty String");
            return getObjectStore(scopeId);
        }

        throw new RuntimeException("not implemented for scopeClass=" + scopeClass + " scopeId=" + scopeId);
    }

    /**
     * True only when the trimmed text starts with { and ends with }, so " {abc} " is an id and
     * "abc" is not; a null argument fails at trim.
     */
    public boolean isId(String idstr) {
        String id = idstr.trim();
        if (id == null || "".equals(id)) return false;
        else if ((id.startsWith("{")) && (id.endsWith("}"))) return true;

        return false;
    }

    public Connection getConnection() {
        if (connection != null) {
            return connection;
        }
        throw new RuntimeException("P8 connection is null.");
    }

    private void setConnection(HttpServletRequest request, JSONObject jReq, Hashtable connectionList) {
        connectionUri = (String) jReq.get("serverName");
        if (connectionUri == null || "".equals(connectionUri)) throw new RuntimeException(
                "serverName parameter is null or empty!");
        connection = Factory.Connection.getConnection(connectionUri);
    }

    public VWSession getVWSession(String connpoint) {
        // The process engine session is bootstrapped from the current connection's content engine
        // URI, normalized by the process engine Configuration helper.
        String ceUri = Configuration.NormalizeCEURI(getConnection().getURI());
        VWSession vwSession = new VWSession();
        vwSession.setBootstrapCEURI(ceUri);
        // A null or empty connection point name throws after the session object is built, without
        // logging on.
        if (connpoint != null && connpoint.length() > 0) {
            vwSession.logon(connpoint);
            return vwSession;
        }
        throw new RuntimeException("Invalid PE connection point name: " + connpoint);
    }

    protected IndependentObject getIPO(String classId, String objectId, String objectstore, PropertyFilter filter,
            boolean fetch) {
        InstantiatingScope scope = null;
        IndependentObject ipo = null;

        // Uses the object store whose id matches when one is given, otherwise the domain. An
        // unmatched store id leaves scope null, so the lookup below throws NullPointerException.
        if (objectstore != null && !"".equals(objectstore)) scope = (InstantiatingScope) getObjectStore(objectstore);
        else scope = (InstantiatingScope) getDomain();

        // With fetch true the object is retrieved using the filter; with false it comes from
        // getObject, which takes no filter.
        if (fetch) ipo = scope.fetchObject(classId, objectId, filter);
        else ipo = scope.getObject(classId, objectId);

        return ipo;
    }

    public abstract void execute() throws Exception;

    public boolean isMultipartRequest() {
        return ServletFileUpload.isMultipartContent(getHttpServletRequest());
    }

    protected Boolean respondAsHtml() {
        // A missing respondAsHtml flag counts as false; a value that is not a Boolean throws
        // ClassCastException.
        Boolean respondAsHtml = false;
        if (request.get("respondAsHtml") != null) respondAsHtml = (Boolean) request.get("respondAsHtml");
        // HTML is chosen only when the servlet request is multipart and the flag is true.
        if (isMultipartRequest() && respondAsHtml) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the result either through htmlResponse or as JSON straight to the response writer. An
     * IOException is only printed, so the caller never sees a write failure.
     */
    protected void returnResponse(JSONObject ret) {
        Boolean asHtml = respondAsHtml();
        try {
            if (asHtml) {
                htmlResponse(response, ret);
            } else {
                ret.serialize(response.getWriter());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Content-Disposition value from the disposition request parameter, defaulting to
     * attachment, and from the file name, formatted by browser as read from the User-Agent header.
     * For example, MSIE with résumé.pdf gives attachment; filename=r%C3%A9sum%C3%A9.pdf, while
     * another browser with a.txt gives attachment; filename="a.txt".
     */
    protected String getContentDispositionHeader(String fileName) {
        HttpServletRequest request = this.getHttpServletRequest();
        StringBuffer contentDisposition = new StringBuffer();

        String disposition = request.getParameter("disposition");
        String userAgent = request.getHeader("user-agent");

        if (disposition == null) {
            disposition = "attachment";
        }

        // Neutralize any untoward characters before rendering.
        disposition = disposition.replaceAll("(\\r|\\n)", "");
        contentDisposition.append(disposition);
        // Without a file name the result is just the disposition.
        if (fileName != null) {
            fileName = fileName.replaceAll("(\\r|\\n)", "");
            try {
                if (userAgent != null && userAgent.indexOf("MSIE") > -1) {
                    // Internet Explorer gets non-ASCII file names URL-encoded.
                    if (fileName.matches("\\A\\p{ASCII}*\\z")) {
                        contentDisposition.append("; filename=\"" + fileName + "\"");
                    } else {
                        contentDisposition.append("; filename=" + URLEncoder.encode(fileName, "UTF-8"));
                    }
                } else if (userAgent != null && userAgent.indexOf("Safari") > -1) {
                    // Safari gets the file name without quotes.
                    if (fileName.matches("\\A\\p{ASCII}*\\z")) {
                        // This branch also catches other browsers whose User-Agent contains
                        // Safari, such as Chrome.
                        contentDisposition.append("; filename=" + fileName);
                    } else {
                        contentDisposition.append("; filename=" + fileName);
                    }
                } else {
                    if (fileName.matches("\\A\\p{ASCII}*\\z")) {
                        contentDisposition.append("; filename=\"" + fileName + "\"");
                    } else {
                        contentDisposition.append("; filename=\"" + fileName + "\"");
                    }
                }
            } catch (UnsupportedEncodingException uee) {
                contentDisposition.append("\"").append(fileName).append("\"");
            }
        }
        return contentDisposition.toString();
    }

    /**
     * Serves the JSON as an HTML page with the text in a textarea; for example {"a":"<b>"} becomes
     * {"a":"&lt;b>"} inside it. Ampersands are escaped first, so the entities added for < are not
     * escaped a second time.
     */
    public static void htmlResponse(HttpServletResponse resp, JSONObject ret) throws IOException {
        resp.setContentType("text/html");
        // Escape markup so the JSON cannot break out of the textarea.
        String jresp = ret.toString().replace("&", "&amp;").replace("<", "&lt;");

        String jsonResponse = "<html><body><textarea>" + jresp + "</textarea></body></html>";
        PrintWriter writer = resp.getWriter();
        writer.print(jsonResponse);
        writer.flush();
    }
}
