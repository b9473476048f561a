/*
 * Holds the mediator and target object for a property update. For multipart requests it also holds
 * the uploaded files taken from the Struts upload form, and getInputStream hands out an upload's
 * stream by key.
 */
package com.fentanix.acce.serialization;

import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.api.core.IndependentlyPersistableObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class P8PropertyCallContext implements CallContext {
	private P8BaseMediator mediator;
	private IndependentlyPersistableObject ipo;
	private Map fileMap;
	public P8PropertyCallContext(P8BaseMediator mediator, IndependentlyPersistableObject ipo)
	{
		this.mediator = mediator;
		this.ipo = ipo;
		// fileMap stays null unless the request is multipart and both the form and its multipart
		// handler exist; when it is null, getInputStream returns null for every key.
		if( mediator.isMultipartRequest() )
		{
            ActionForm form = (ActionForm) mediator.getHttpServletRequest().getAttribute("com.ibm.ecm.struts.actions.FileUploadActionForm");
            if (form != null && form.getMultipartRequestHandler() != null) {
                fileMap =  form.getMultipartRequestHandler().getFileElements();
            }
		}
	}
	
	public InputStream getInputStream( String key )
	{
		if(fileMap != null)
		{
			try 
			{
				return ((FormFile)fileMap.get(key)).getInputStream();
			} catch (FileNotFoundException e) {
				// Stream failures are rethrown unchecked so callers need no throws clause.
				throw new RuntimeException( e );
			} catch (IOException e) {
				throw new RuntimeException( e );
			}
		}
		return null;
	}
	
	public IndependentlyPersistableObject getParent()
	{
		return ipo;
	}
}
