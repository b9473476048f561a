/*
 * Handles a plugin service request whose SourceSpecification names an apiMethod and its params,
 * and reads files uploaded with a multipart request. execute first copies the uploaded file
 * elements from the Struts form stored as a request attribute into fileMap, then branches on
 * apiMethod. Each branch looks up FormFile entries by the field names given in params, reads their
 * text and writes one JSON object through returnResponse. Read failures are caught inside each
 * branch and reported as hasError and errorData rather than thrown. Two private helpers read a
 * stream: one prints at most one buffer of characters, the other gathers the whole stream into a
 * string.
 */
package com.fentanix.acce.mediator;

import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class P8MultipartCallMediator extends P8BaseMediator {

	/**
	 * Keyed by upload field name; execute fills it before the branches read it, and it stays null
	 * when the request is not multipart or no form or handler is found.
	 */
	Map fileMap = null;
	public P8MultipartCallMediator(PluginServiceCallbacks callbacks, JSONObject request,
			HttpServletResponse response) {
		super(callbacks, request, response);
	}

	@Override
	public void execute() throws Exception {
		// params is cast to a JSONObject in every branch, so it must hold the upload field names
		// such as fileArg or fileArg1.
		JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
		String method = (String) sourceSpec.get("apiMethod");
		Object args = sourceSpec.get("params");
		
		if(isMultipartRequest()){
		/*
		 * Example of obtaining file element
		 */			
			ActionForm form =  (ActionForm) getHttpServletRequest().getAttribute("com.ibm.ecm.struts.actions.FileUploadActionForm");
			// Both checks are needed because the handler is fetched from the form, and the form
			// attribute is only present when an upload action stored it.
			if(form != null && form.getMultipartRequestHandler() !=null )
				fileMap = form.getMultipartRequestHandler().getFileElements();
		}		
		
		if("somemethod".equals(method)){

		}
		else{
			if("openScript".equals(method)){
				// Single uploaded file: returns its name, content type and text content
				JSONObject jsonArgs = (JSONObject) args;
				String fileArg = (String)jsonArgs.get("fileArg");
				
				FormFile file = (FormFile )fileMap.get(fileArg);

				JSONObject ret = new JSONObject();
				boolean hasException = false;
				// Each line is appended with "\n", so line endings come out as "\n" and a final
				// newline is always added: "a\r\nb" becomes "a\nb\n".
				String content = new String();
				// try-with-resources closes the upload stream even when a read fails.
				try (InputStream is = file.getInputStream()) {
					 
					 BufferedReader in = new BufferedReader(new InputStreamReader(is));
						String line = null;
						while ((line = in.readLine()) != null) {
							content +=line+"\n";
						}
						in.close();
					} catch (Exception e) {
						// The flag stops the success response below from being written after the
						// error response.
						hasException = true;
						ret.put("hasError","true");
						ret.put("errorData", e.getMessage());
						this.returnResponse(ret);			
					}
					
					if(!hasException){
						ret.put("success","true");
						ret.put("fileName",file.getFileName());
						ret.put("contentType",file.getContentType());
						ret.put("content",content);
						this.returnResponse(ret);			
					}
			
			}
			else if("openScriptAsync".equals(method)){
				// One or two uploaded files: returns name, content type and content of each
					JSONObject jsonArgs = (JSONObject) args;
					String arg1 = (String)jsonArgs.get("arg1"); 
					String arg2 = (String)jsonArgs.get("arg2");
					
					String fileArg1 = (String)jsonArgs.get("fileArg1");
					String fileArg2 = (String)jsonArgs.get("fileArg2");
					
					FormFile file1 = (FormFile )fileMap.get(fileArg1);

					FormFile file2 = null;
					// The second file is optional and is only looked up when fileArg2 is given;
					// the fileName2, contentType2 and content2 keys are added only in that case.
					if(fileArg2 != null)
						file2 = (FormFile )fileMap.get(fileArg2);

					JSONObject ret = new JSONObject();
					boolean hasException = false;
					String content1 = null ;
					String content2 = null;
					try {
						 System.out.println("------------file1 content-----------");
						 // Unlike openScript, this keeps the file's own line endings, since the
						 // helper copies characters unchanged.
						 content1 = _getInputContent(file1.getInputStream());

						 if(file2 != null){
							 System.out.println("------------file2 content-----------");
							 content2 = _getInputContent(file2.getInputStream());
						 }					  
						} catch (Exception e) {
							hasException = true;
							ret.put("hasError","true");
							ret.put("errorData", e.getMessage());
							this.returnResponse(ret);			
						}
						
						if(!hasException){
							ret.put("data","success");
							ret.put("fileName1",file1.getFileName());
							ret.put("contentType1",file1.getContentType());
							ret.put("content1",content1);
							if(file2 != null)
							{
								ret.put("fileName2",file2.getFileName());
								ret.put("contentType2",file2.getContentType());
								ret.put("content2",content2);
							}
							this.returnResponse(ret);			
						}
					}
			else if("testMultipartMethod".equals(method)){
				// One or two uploaded files: prints their content and reports success

					JSONObject jsonArgs = (JSONObject) args;
					String arg1 = (String)jsonArgs.get("arg1"); 
					String arg2 = (String)jsonArgs.get("arg2");
					
					String fileArg1 = (String)jsonArgs.get("fileArg1");
					String fileArg2 = (String)jsonArgs.get("fileArg2");
					
					FormFile file1 = (FormFile )fileMap.get(fileArg1);

					FormFile file2 = null;
					if(fileArg2 != null)
						file2 = (FormFile )fileMap.get(fileArg2);

					JSONObject ret = new JSONObject();
					boolean hasException = false;
					try {
						 System.out.println("------------file1 content-----------");
						 _printInputStream(file1.getInputStream());

						 if(file2 != null){
						 System.out.println("------------file2 content-----------");
						 _printInputStream(file2.getInputStream());
						 }					  
						} catch (Exception e) {
							hasException = true;
							ret.put("hasError","true");
							ret.put("errorData", e.getMessage());
							this.returnResponse(ret);			
						}

						
						if(!hasException){
							// A new object is built so the success response carries only the data
							// key.
							ret = new JSONObject();
							ret.put("data","success");
							this.returnResponse(ret);			
						}
					}
				}
			}
 

	/**
	 * Makes a single read of up to 200000 characters, so only the first chunk the reader returns
	 * is printed. On an empty stream read gives -1, and Math.max turns it into an empty string.
	 * The reader, and through it the stream, is closed in finally.
	 */
	private void _printInputStream(InputStream is) throws IOException{
		 BufferedReader in = new BufferedReader(new InputStreamReader(is));	
			 final int MAX_SIZE = 200000;
			 char[]buffer = new char[MAX_SIZE];
			 try {		
				   int bytesRead = in.read(buffer,0,MAX_SIZE);
					 String inputLine = new String(buffer, 0, Math.max(bytesRead, 0));
					 
					   System.out.println(inputLine);  
					  } catch (Exception e) {			
						  throw e;
					  }
					finally{
						 in.close();
					 }
	}
	private String _getInputContent(InputStream is) throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(is));	
		final int MAX_SIZE = 200000;
		 char[]buffer = new char[MAX_SIZE];
		 int bytesRead = 0;
		 StringBuilder content = new StringBuilder();
		 try {		
			   in = new BufferedReader(new InputStreamReader(is));
			   // A read may return fewer characters than available, so reads go on to the end of the stream
			   while ((bytesRead = in.read(buffer,0,MAX_SIZE)) != -1)
				   content.append(buffer, 0, bytesRead);
				 
				} 
			 catch (Exception e) {			
				 throw e;
			  }
			finally{
				 in.close();
			 }
		 return content.toString();
	}


}
