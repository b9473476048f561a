/*
 * Serves every call made to the plug-in service. It reads a JSON request, resolves its 'request'
 * field to an AcceServiceType and has P8MediatorFactory build the matching mediator. It then runs
 * that mediator through UserContext.doAs under a JAAS Subject kept in the HTTP session. A
 * UserContext holding the client's locale is set before parsing, and failures at any stage are
 * turned into JSON by ExceptionSerializer and written to the response.
 */
package com.fentanix.acce;

import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.ExceptionSerializer;
import com.fentanix.api.util.UserContext;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.util.ContainerConnection;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class AccePluginService extends PluginService {
	public String getId() {
		return "accePluginService";
	}

	public void execute(PluginServiceCallbacks callbacks,	HttpServletRequest request, HttpServletResponse response) throws Exception {
		ACCELogger.logEntry(this, "execute", request.getSession());

		UserContext uc = new UserContext();
		uc.setLocale(request.getLocale());
		UserContext.set(uc);

		JSONObject jReq = null;

		try{

			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");

			// A multipart body carries file parts, so the JSON travels in the json_content form
			// field; otherwise the whole body is the JSON document.
			if( ServletFileUpload.isMultipartContent( request ) ) {
				String jdata = request.getParameter("json_content");                    
				jReq = OrderedJSONObject.parse(jdata);
			}
			else{
				jReq = OrderedJSONObject.parse(request.getInputStream());
			}

			String type = (String)jReq.get("request");
			// A missing or unknown name leaves stype null; the factory then throws E_UNEXPECTED,
			// which the catch below serializes.
			AcceConstant.AcceServiceType stype = AcceConstant.AcceServiceType.fromString(type);

			String server = (String)jReq.get("server");

			// The 'containers' attribute is a table keyed by desktop id; getSession(true) creates
			// a session if the client has none.
			Hashtable connectionList = (Hashtable)(request.getSession(true)).getAttribute("containers");

			Subject subject = getSubject(connectionList, jReq, request);

			P8BaseMediator mediator = P8MediatorFactory.create(stype, callbacks, jReq, response);
			mediator.setRequest(request);

			doPrivileged(subject, mediator, response);

		}
		catch(Throwable e){
			ACCELogger.logError(this, "execute", request, e.getMessage(), e);
			ExceptionSerializer se = new ExceptionSerializer();
			se.setThrowabe(e);
			JSONObject j = se.toJson(null, e);

			// HTML output is used only when the request was multipart and its JSON set
			// respondAsHtml to true; every other failure is written as plain JSON.
			if(jReq != null && jReq.get("respondAsHtml") != null && ServletFileUpload.isMultipartContent( request ) && (Boolean )jReq.get("respondAsHtml")){
				P8BaseMediator.htmlResponse(response, j);
			}
			else{
				j.serialize(response.getWriter());
			}
		}
		ACCELogger.logExit(this, "execute", request.getSession());
	}

	/**
	 * Exceptions from mediator.execute are caught inside run and written as JSON there, so the
	 * outer catch handles failures of doAs itself. An Error escapes both and reaches the Throwable
	 * catch in execute.
	 */
	private final void doPrivileged(Subject subject, final	P8BaseMediator mediator, final HttpServletResponse response) throws Throwable {	 
		PrivilegedExceptionAction paProp = new PrivilegedExceptionAction() { 
				@Override
				public Object run() throws IOException {
					try{
					mediator.execute();
					}catch(Exception e){
						ExceptionSerializer se = new ExceptionSerializer();
						se.setThrowabe(e);
						JSONObject j = se.toJson(null, e);
						j.serialize(response.getWriter());
						
						try{
							ACCELogger.logError(this, "doPrivileged", mediator.getHttpServletRequest(), e.getMessage(), e);
						}catch(Exception e1){}
					}
					
					return new Object();
				}
			};
			try {
				UserContext.doAs(subject, paProp);   
			} catch (Exception e) {	
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
				ACCELogger.logError(this, "doPrivileged", mediator.getHttpServletRequest(), e.getMessage(), e);
			}	
	}
	/**
	 * Returns the Subject cached in the session under jaassubject. On a miss it takes the Subject
	 * of each ContainerConnection for the request's desktopId, throws if one is null, and caches
	 * the result.
	 */
	private Subject getSubject(Hashtable connectionList, JSONObject jReq, HttpServletRequest request){
		Subject subject = (Subject)request.getSession().getAttribute("jaassubject");

		if(subject == null){
			String desktop = (String)jReq.get("desktopId");
			Hashtable connections = connectionList == null ? null : (Hashtable)connectionList.get(desktop);
			if (connections != null)
				{
				
				for (Enumeration names=connections.keys(); names.hasMoreElements();)
					{
					// get user
					String userid = (String)names.nextElement();
					ContainerConnection cc = (ContainerConnection)connections.get(userid);
					// Each entry overwrites subject, so with several connections the last one
					// enumerated wins, and Hashtable gives no fixed order.
					subject = cc.getSubject();

					if (subject == null){	
						throw new RuntimeException("Container logon succeeded but Subject is null");
					} 
					}
				} 
			// With no connections for the desktop this stores null, so the next request repeats
			// the lookup.
			request.getSession().setAttribute("jaassubject", subject); //put it in session
		}
		return subject;
	}

}
