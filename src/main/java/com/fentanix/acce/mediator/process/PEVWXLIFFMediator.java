/*
 * Serves XLIFF translation requests against a workflow session. execute reads the
 * SourceSpecification from the request JSON, opens a VWSession for the given connPoint and
 * switches on the apiMethod service type. Each branch fetches the session's XLIFF list through
 * getXliffList, then lists, creates, imports, exports or deletes definitions, committing the list
 * where it changes it. A missing list becomes a hasError JSON reply. Other failures propagate,
 * mostly wrapped in RuntimeException, though EngineRuntimeException passes through as is. The
 * fileMap field is filled only by the upload branch, and the isDebug flag makes the branches that
 * create, import, export or delete print the current locale list afterwards.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.fentanix.api.exception.EngineRuntimeException;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWXLIFFDefinition;
import filenet.vw.api.VWXLIFFList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class PEVWXLIFFMediator extends P8BaseMediator
{
	/**
	 * Holds the multipart file elements, keyed by form field name; only the upload branch assigns
	 * it, from the form attribute on the servlet request, and then looks the uploaded file up in
	 * it by fileArg.
	 */
	Map fileMap = null;
    /**
     * When true, the create, upload, download and delete branches call writeDebug after their work
     * succeeds, printing the locale list to standard output.
     */
    boolean isDebug = false;

    public PEVWXLIFFMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response)
    {
        super(callbacks, request, response);
    }

    public void execute()
            throws Exception
    {
    	JSONObject sourceSpec = (JSONObject)this.request.get("SourceSpecification");
        String method = (String)sourceSpec.get("apiMethod");
        JSONObject args = (JSONObject)sourceSpec.get("params");
        String connPoint = (String)args.get("connPoint");
        VWSession session = getVWSession(connPoint);
        // The service type picked here drives the switch below; ctx carries the session so the
        // serializer can resolve workflow objects when listing.
        AcceConstant.AcceServiceType methodType = AcceConstant.AcceServiceType.fromString(method);
        ACCELogger.logDebug(this, method, super.getSession(), method + " gets called");
        JSONObject ret = null;
        PEJSONSerializationContext ctx = null;
        ctx = new PEJSONSerializationContext();
        ctx.setSession(session);

        switch(methodType)
        {
        case XLIFF_FETCH_XLIFFLIST:
        	
        	ret = new JSONObject();
        	// Variables declared in this first case stay in scope for the later cases of the same
        	// switch, which is why later cases assign hasException, msg, xliffList and others
        	// without redeclaring them.
        	boolean hasException = false;
            String msg = "success";
        	VWXLIFFList xliffList = getXliffList(session);
        	
        	// A null list is reported to the client as hasError "true" with the message in
        	// errorData, and execute returns at once instead of throwing; every later branch
        	// repeats this check.
        	if (xliffList == null) {
                ACCELogger.logDebug(this, method, this.getSession(), "VWXLiffList is null");

                hasException = true;
                ret.put("hasError", "true");
                ret.put("errorData", (new RuntimeException("VWXLIFFList object is null")).getLocalizedMessage());
                this.returnResponse(ret);

                return;
            }
        	
    	    PEPropertyWrapper prop = null;
    		// The list is wrapped as an object-typed property named XLIFFList with ret as its
    		// parent, and the serializer's result replaces ret.
    		prop = new PEPropertyWrapper("XLIFFList", PEPropertyWrapper.TYPE_OBJECT, xliffList, ret);
    		ret = (JSONObject)ctx.serialize(prop);
    		        	
        	// Unlike the other branches, which use returnResponse, this reply goes through
        	// writeResponse, so the serialized list reaches the client nested under a "data" key.
        	this.writeResponse(ret);
            ACCELogger.logDebug(this, method, this.getSession(), method + " is finished.");
            
            break;
        	
        case XLIFF_NEW_XLIFFDEF: 
        	
        	ret = new JSONObject();
    		hasException = false;
    		msg = "success";    		
    		    		
            String localeName = "";
            localeName = (String)args.get("localeName");
            ACCELogger.logDebug(this, method, this.getSession(), "localeName: " + localeName);

            xliffList = getXliffList(session);
        	
        	if (xliffList == null) {
                ACCELogger.logDebug(this, method, this.getSession(), "VWXLiffList is null");

                hasException = true;
                ret.put("hasError", "true");
                ret.put("errorData", (new RuntimeException("VWXLIFFList object is null")).getLocalizedMessage());
                this.returnResponse(ret);

                return;
            }
        	 
            Locale targetLocale = null;
            // The name is used as a language code only, so an input such as "fr" yields a locale
            // with no country part.
            targetLocale = new Locale(localeName);
            
            //Create a new XLIFF definition
            VWXLIFFDefinition xliffDef = null;
            
            try 
            {
            	xliffDef = xliffList.createXliffDefinition(targetLocale);
            	ACCELogger.logDebug(this, method, this.getSession(), "createXliffDefinition() called with targetLocale: " + localeName);
			
	            // The new definition is refetched before the list commit, and commit(null) then
	            // persists the list with the new locale on the server.
	            xliffDef.refetch();
		        ACCELogger.logDebug(this, method, this.getSession(), "refetch() called.");
	            xliffList.commit(null);
	            ACCELogger.logDebug(this, method, this.getSession(), "commit() called.");
	            
	            if (isDebug) 
	    		{
	    			writeDebug(method,session);
	    		}
            }
            catch (Exception e)
            {
    			// Rethrown unchanged, so nothing after the try runs and no status JSON is sent;
    			// the caller receives the original exception.
    			throw e;
    		}
    		
    		// Reaching here means creation and commit succeeded, and the client gets a fresh
    		// object holding only status "success".
    		ret = new JSONObject();
    		if (!hasException)
    		{
				ACCELogger.logDebug(this, method, this.getSession(), method + " is finished.");
				
    			ret.put("status", "success");
        		
        		this.returnResponse(ret);
    		}
        	
			break;	
			
        case XLIFF_UPLOAD_TO_SERVER:
        	
        	ret = new JSONObject();
    		hasException = false;
    		msg = "success";
    		
    		// The upload form is read only for multipart requests, and only when it carries a
    		// multipart handler; otherwise fileMap keeps whatever value it had before.
    		if (isMultipartRequest())
    		{
    			//The upload form is taken from a request attribute
    			ActionForm actionForm = (ActionForm)getHttpServletRequest().getAttribute("com.ibm.ecm.struts.actions.FileUploadActionForm");
    	    	
    	    	if( (actionForm != null) && (actionForm.getMultipartRequestHandler() != null) )
    	    	{
    	    		fileMap = actionForm.getMultipartRequestHandler().getFileElements();
    	    	}
    		}
        	
    		String fileArg = (String)args.get("fileArg");
    		FormFile file = (FormFile)(fileMap.get(fileArg));
    	    
    		xliffList = getXliffList(session);
        	
        	if (xliffList == null) {
                ACCELogger.logDebug(this, method, this.getSession(), "VWXLiffList is null");

                hasException = true;
                ret.put("hasError", "true");
                ret.put("errorData", (new RuntimeException("VWXLIFFList object is null")).getLocalizedMessage());
                this.returnResponse(ret);

                return;
            }
        	 
        	// The uploaded bytes are decoded as UTF-8 before the list parses them as XML.
        	InputStream is = file.getInputStream();
        	BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF8"));
        	
        	StringBuilder importLog = null;
        	try 
        	{
        		// importFromXML returns a StringBuilder log, which is written to the debug log
        		// here and later returned to the client as importLog; the list is committed only
        		// after the import returns.
        		importLog = xliffList.importFromXML(in, 1);
        		ACCELogger.logDebug(this, method, this.getSession(), "importFromXML() called. ImportLog: " + importLog);
        		
        		//Commit the list to server
				xliffList.commit(null);
				ACCELogger.logDebug(this, method, this.getSession(), "commit() called");
				
				if (isDebug) 
	    		{
	    			writeDebug(method,session);
	    		}
			}
        	catch (EngineRuntimeException e) 
        	{
				throw e;
			}
        	catch (Exception e) 
			{
				// Checked and other non-engine exceptions are wrapped so execute's callers see a
				// RuntimeException, while engine exceptions keep their own type.
				throw new RuntimeException(e);
			}
			finally
			{
				// The reader is closed even when import or commit fails, and a failure on close is
				// swallowed so it cannot hide the exception already in flight.
				if (in != null)
				{
					try 
					{
						in.close();
					} catch (Exception e) { }
				}
			}
    		
    		ret = new JSONObject();
    		if (!hasException)
    		{
				ACCELogger.logDebug(this, method, this.getSession(), method + " is finished.");
				
    			ret.put("status", "success");
    			// Sent alongside status so the client can show what the import did.
    			ret.put("importLog", importLog.toString());
        		
        		this.returnResponse(ret);
    		}
        	
			break;
        	
        case XLIFF_DOWNLOAD_TO_LOCAL:
        	
        	ret = new JSONObject();
    		hasException = false;
    		msg = "success";
    		
    		//Get target locale
    		String targetLocaleName = "";
            targetLocaleName = (String)args.get("targetLocaleName");
            
            //Get source locale
    		String sourceLocaleName = "";
            sourceLocaleName = (String)args.get("sourceLocaleName");
            
            targetLocale = null;
            Locale sourceLocale = null;
            String content = null;
            
            ACCELogger.logDebug(this, method, this.getSession(), "targetLocaleName: " + targetLocaleName);
            ACCELogger.logDebug(this, method, this.getSession(), "sourceLocaleName: " + sourceLocaleName);
            
            // Both locale names must be present: a missing target or source name ends the call
            // with a hasError reply naming which one was invalid.
            if (targetLocaleName != null)
            {
            	targetLocale = new Locale(targetLocaleName);
            	
            	if (sourceLocaleName != null)
            	{
            		sourceLocale = new Locale(sourceLocaleName);

            		xliffList = getXliffList(session);
            	
		        	if (xliffList == null) {
		                ACCELogger.logDebug(this, method, this.getSession(), "VWXLiffList is null");
		
		                hasException = true;
		                ret.put("hasError", "true");
		                ret.put("errorData", (new RuntimeException("VWXLIFFList object is null")).getLocalizedMessage());
		                this.returnResponse(ret);
		
		                return;
		            }
		        	
		        	xliffDef = null;
            		
		        	try 
					{
            			// A failed lookup is swallowed on purpose, leaving xliffDef null so the
            			// next block creates a definition for the target locale instead of
            			// failing.
            			xliffDef = xliffList.getXliffDefinition(targetLocale, true);
    				} 
					catch (Exception ex)
					{
    					;
    				}
            		
            		try 
        			{    			
        				if (xliffDef == null)
        				{
        					xliffDef = xliffList.createXliffDefinition(targetLocale);
        					ACCELogger.logDebug(this, method, this.getSession(), "createXliffDefinition() called with targetLocale: " + targetLocale);
        				}
        				
        				xliffDef.refetch();
        				ACCELogger.logDebug(this, method, this.getSession(), "refetch called");
        				
        				//Get XML export to string
        				content = xliffDef.toString(sourceLocale);
        				ACCELogger.logDebug(this, method, this.getSession(), "toString() called - content: " + content);
        				
        				//Get the default file name for the download
        				String fileName = xliffList.getDefaultFileName(targetLocale, true);
        				
        				byte[] contentBytes = null;
        				try 
						{
        					contentBytes = content.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							
							throw e;
						}
        				
        				// The length is taken from the UTF-8 bytes rather than the string, so it
        				// matches what is written: "é" counts as two bytes, not one character.
        				int contentLength = contentBytes.length;
        				
        				// setting the headers and other attributes of the http response object
        				response.setHeader("Content-length","" + contentLength);
        				response.setHeader("Content-Disposition", getContentDispositionHeader(fileName));
        				response.setContentType("application/octet-stream");

        				// create a buffered byte input stream
        				InputStream inStream = new ByteArrayInputStream(contentBytes);
        				// The headers are set before the output stream is obtained and written,
        				// since a servlet response commits its headers once body bytes flush.
        				OutputStream out = response.getOutputStream();
        				try
        				{
	        				BufferedInputStream bin = new BufferedInputStream(inStream);
	        				byte[] buffer = new byte[8192];
	        				int bytesRead = 0;
	        				// read returns -1 only at end of stream and the loop keeps going while
	        				// the result is zero or more, writing only positive counts; 20000
	        				// bytes arrive as 8192, 8192 and 3616, and the next read ends the
	        				// loop.
	        				do {
	        					bytesRead = bin.read(buffer, 0, buffer.length);
	        					if( bytesRead > 0 ) {
	        						out.write(buffer, 0, bytesRead);
	        					}
	        				}while( bytesRead >= 0);
	        				out.flush();
        				}
        				finally
        				{
        					// Only the in-memory input stream is closed here; the response output
        					// stream is flushed but left open.
        					if (inStream != null)
        					{
        						try 
        						{
        							inStream.close();
        						} catch (Exception e) { }
        					}
        				}
        				
        				if (isDebug) 
        	    		{
        	    			writeDebug(method,session);
        	    		}
        			} 
        			catch (EngineRuntimeException e) 
           			{
        				throw e;
        			}
               		catch (Exception e) 
        			{
        				throw new RuntimeException(e);
        			}
        		
	        		// No JSON reply is sent in this branch because the response body already holds
	        		// the file bytes; this ret is not written anywhere.
	        		ret = new JSONObject();
	        		
	        		if (!hasException)
					{
						ACCELogger.logDebug(this, method, this.getSession(), method + " is finished.");
					}
	        		
	        		// This break leaves the whole switch; every other path of this case returns,
	        		// so control never falls through into the delete case.
	        		break;
            	}
            	else
            	{
            		hasException = true;
            		msg = "Invalid source locale to retrieve the XLIFFDefinition object";
            		ACCELogger.logDebug(this, method, this.getSession(),msg);

	                ret.put("hasError", "true");
	                ret.put("errorData", (new RuntimeException(msg)).getLocalizedMessage());
	                this.returnResponse(ret);

	                return;
            	}
            }
            else
            {
        		hasException = true;
        		msg = "Invalid target locale to retrieve the XLIFFDefinition object";
        		ACCELogger.logDebug(this, method, this.getSession(),msg);

                ret.put("hasError", "true");
                ret.put("errorData", (new RuntimeException(msg)).getLocalizedMessage());
                this.returnResponse(ret);

                return;
        	}
	        		
	    case XLIFF_DELETE_XLIFFDEF: 
        	
        	ret = new JSONObject();
    		hasException = false;
    		msg = "success";    		
    		    		
            localeName = "";
            localeName = (String)args.get("localeName");
            ACCELogger.logDebug(this, method, this.getSession(), "localeName: " + localeName);

            targetLocale = null;
            // deleteXliffDefinitions takes an array of locale names, so the single requested name
            // is placed in a one-element array.
            String[] theLocaleNames = new String[1];
            
            if (localeName != null)
            {
            	theLocaleNames[0] = localeName;
            	
	            xliffList = getXliffList(session);
	        	
	        	if (xliffList == null) {
	                ACCELogger.logDebug(this, method, this.getSession(), "VWXLiffList is null");
	
	                hasException = true;
	                ret.put("hasError", "true");
	                ret.put("errorData", (new RuntimeException("VWXLIFFList object is null")).getLocalizedMessage());
	                this.returnResponse(ret);
	
	                return;
	            }
	        	 
	            try 
	            {
	            	// Deletion is not followed by a separate commit call in this branch, unlike
	            	// the create and upload branches.
	            	xliffList.deleteXliffDefinitions(theLocaleNames, null);
	            	ACCELogger.logDebug(this, method, this.getSession(), "deleteXliffDefinitions() called");
				
    	            if (isDebug) 
    	    		{
    	    			writeDebug(method,session);
    	    		}
	            }
    			catch (EngineRuntimeException e) 
       			{
    				throw e;
    			}
           		catch (Exception e) 
    			{
    				throw new RuntimeException(e);
    			}
    		
        		ret = new JSONObject();
        		if (!hasException)
    			{
    				ACCELogger.logDebug(this, method, this.getSession(), method + " is finished.");
    				
        			ret.put("status", "success");
            		
            		this.returnResponse(ret);
        		}
            }
            else
            {
        		// A missing localeName yields a hasError reply and no list fetch or delete is
        		// attempted.
        		hasException = true;
        		msg = "Invalid locale to retrieve the XLIFFDefinition object";
        		ACCELogger.logDebug(this, method, this.getSession(),msg);

                ret.put("hasError", "true");
                ret.put("errorData", (new RuntimeException(msg)).getLocalizedMessage());
                this.returnResponse(ret);

                return;
        	}
        	 
			break;
        }
    }

    /**
     * Every branch and writeDebug call this with the same fixed arguments; nothing is cached in
     * this class, so each call asks the session anew.
     */
    private VWXLIFFList getXliffList(VWSession session)
    {
        Locale startLocale = null;
        int count = -1;
        boolean greaterThan = false;
        return session.fetchXliffList(startLocale, count, greaterThan );
    }
	
    /**
     * Prints the method name, then one "Index: i, localeName: name" line per definition of a
     * freshly fetched list to standard output; a null list or null definition array prints only
     * the name.
     */
    private void writeDebug(String methodName,VWSession session)
    {
		System.out.println(methodName);

    	//Get list of XLIFF language definitions
    	VWXLIFFList xliffList = getXliffList(session);
        
        if (xliffList == null) {
            return;
        }
        
        VWXLIFFDefinition[] listDefs = xliffList.getXliffDefinitions();
		if (listDefs != null)
		{
			for (int i = 0; i < listDefs.length; i++) 
			{
				VWXLIFFDefinition def = listDefs[i];
				
				// The locale returned here is discarded; only getLocaleName feeds the printed
				// line.
				def.getLocale();
				
				String name = def.getLocaleName();
				
				String msg = "Index: " + i + ", localeName: " + name;
			
				System.out.println(msg);
			}
		}
	}
	
    /**
     * Wraps the object under a "data" key and serializes it straight to the response writer,
     * without going through the inherited returnResponse used by the other branches.
     */
    private void writeResponse(Object obj)
            throws IOException
    {
        JSONObject returnObj = new JSONObject();
        returnObj.put("data", obj);
        PrintWriter out = this.response.getWriter();
        returnObj.serialize(out);
    }
    
    /**
     * Builds a failure reply that puts the exception message in both errorCode and errorData;
     * hasError is a boolean true here, whereas the branches in execute put the string "true".
     */
    private JSONObject exceptionObject( Exception ex ) throws Exception {
        JSONObject jobj = new JSONObject();
        String errMsg = ex.getMessage();
        jobj.put("status", "failure");
        jobj.put("hasError", true);
        jobj.put("errorCode", errMsg);
        jobj.put("errorData", errMsg );
        return jobj;
    }

	
}
