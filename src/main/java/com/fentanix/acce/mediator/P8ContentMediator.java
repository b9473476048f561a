/*
 * Returns binary data of a repository object to the client, either as a raw download or as a small
 * JSON answer. execute reads the source specification, fetches the object through getIPO and picks
 * a handler by object type and requested property name. Add-ons get their import data or scripts,
 * class definitions get a property's default binary, documents and annotations asking for
 * ContentElements get one content element, and anything else gets a binary or binary-list property
 * value. The raw-download paths end in writeStream. The property name comes from
 * ElementSpecification.propertyName, which may be a single string or a JSON array.
 */
package com.fentanix.acce.mediator;

import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.PropertyDefinitionBinary;
import com.fentanix.api.collection.BinaryList;
import com.fentanix.api.collection.ContentElementList;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.core.Annotation;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.property.FilterElement;
import com.fentanix.api.property.Property;
import com.fentanix.api.property.PropertyBinary;
import com.fentanix.api.property.PropertyBinaryList;
import com.fentanix.api.property.PropertyFilter;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * This method handles the set preimportscript, postimportscript and import data for Addon.
 * 
 * set default binary for a property definition is there is any binary value.
 * This mediator downloads a property of a specific object.
 * 
 */
public class P8ContentMediator extends P8BaseMediator {

	/**
	 * Constructor
	 * @param serviceCallback   plugin service callback
	 * @param jsonRequest       the original json request object received from the client
	 * @param resp              the original servlet response
	 */
	public P8ContentMediator(PluginServiceCallbacks serviceCallback, JSONObject jsonRequest, HttpServletResponse resp) {
		super(serviceCallback, jsonRequest, resp);
	}

	/**
	 * Dispatch order matters: AddOn and ClassDefinition are tested first, and the content-element
	 * branch needs the exact name "ContentElements". Every other object falls through to
	 * executeGetBinaryPropertyContent. The object is fetched here with a null filter, and
	 * executeGetContentElement fetches it again with its own filter.
	 */
	@Override
	/**
	 * Entry point of ContentMediator
	 */
	public void execute() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		//get the object type
		JSONObject srcSpec = (JSONObject)request.get("SourceSpecification");
		String classId =(String)srcSpec.get("classId");
		String objectId = (String)srcSpec.get("objectId");
		String objectStore = (String) srcSpec.get("objectStore");
		
		JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
		List li = getPropertyNamesList();
		// Only the last name in the list counts, so ["Foo","Bar"] selects "Bar" and a single
		// string selects itself.
		String propName = (String)li.get(li.size() - 1);

		//fetch the object
		IndependentObject ipo = getIPO(classId, objectId, objectStore, null, true);
		
		if (ipo instanceof AddOn){
				executeGetAddonContent((AddOn)ipo);
		}else if (ipo instanceof ClassDefinition){
				executeGetPropertyDefaultBinary((ClassDefinition)ipo);
		}else if ((ipo instanceof Document || ipo instanceof Annotation) && "ContentElements".equals(propName)) {
			executeGetContentElement();
		} else {
			executeGetBinaryPropertyContent(ipo);
		}
	}

	/**
	 * A single binary property sends its whole value under the property name. A binary list takes
	 * itemIndex, sent as a string, picks that entry and appends the index to the download name,
	 * e.g. "Thumbnails" item 2 becomes "Thumbnails_2". Any other property type is rejected with a
	 * RuntimeException naming its class.
	 */
	public void executeGetBinaryPropertyContent(IndependentObject ipo) throws IOException {
		List li = getPropertyNamesList();
		String propName = (String)li.get(li.size() - 1);
		Property p = ipo.getProperties().get(propName);
		String retName = propName;
		InputStream in = null;
		if (p instanceof PropertyBinary) {
			byte[] bytes = p.getBinaryValue();
			in = new ByteArrayInputStream(bytes);
		} else if (p instanceof PropertyBinaryList) {
			JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
			int itemIndex = Integer.parseInt((String)eleSpec.get("itemIndex"));
			BinaryList blist = p.getBinaryListValue();
			byte[] bytes = (byte[])blist.get(itemIndex);
			in = new ByteArrayInputStream(bytes);
			retName = retName + "_" + itemIndex;
		} else {
			throw new RuntimeException("unknown property type: " + p.getClass().getName());
		}
		response.setContentType( "application/octet-stream");
		response.setHeader("Content-Disposition", getContentDispositionHeader(retName));
		writeStream(in);
	}

	/**
	 * Looks up the definition by case-insensitive symbolic name and stops at the first match,
	 * which must be a binary definition or the cast fails. If no definition matches, or the match
	 * has no default binary, nothing is written to the response and no error is raised. The name
	 * keeps the requested casing: class "My Class" with "Photo" gives
	 * "MyClass_Photo_PropertyDefaultBinary".
	 */
	public void executeGetPropertyDefaultBinary(ClassDefinition cd) throws IOException {
		JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
		String propName = (String)eleSpec.get("propertyName");
		String retName=cd.get_DisplayName().replaceAll("\\s", "") + "_";
		InputStream in = null;
		PropertyDefinitionList pdl=cd.get_PropertyDefinitions();
		PropertyDefinition pd=null;
		PropertyDefinitionBinary pdb=null;
		byte[] pdbcontent=null;
		Iterator<PropertyDefinition> pdi=pdl.iterator();
		while(pdi.hasNext()){
			pd=pdi.next();
			if(pd.get_SymbolicName().equalsIgnoreCase(propName)){
				pdb=(PropertyDefinitionBinary)pd;
				retName=retName+propName+"_"+"PropertyDefaultBinary";
				pdbcontent=pdb.get_PropertyDefaultBinary();
				if (pdbcontent != null)
					in = new ByteArrayInputStream(pdbcontent);
				break;
			}
		}
			
		if(pdbcontent!= null){
		 response.setContentType( "application/octet-stream");
		 response.setHeader("Content-Disposition", getContentDispositionHeader(retName));
		 writeStream(in);
		}
	}
	
	
	/**
	 * In "query" mode only one byte is read to tell whether the stream is empty, and {"data":
	 * true|false} is returned instead of the content. Any other mode streams the data as a file
	 * named from the display name without whitespace, the property name and a suffix. ImportData
	 * is always ".xml". Scripts take their suffix from ScriptType, compared case-insensitively,
	 * with ".txt" for unknown types. Example: "Sales Addon", PreImportScript, JavaScript gives
	 * "SalesAddon_PreImportScript.js".
	 */
	public void executeGetAddonContent(AddOn addon) throws IOException {
		JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
		String mode = (String)eleSpec.get("mode");
		String propName = (String)eleSpec.get("propertyName");
		String retName;
		InputStream in = null;
		if ("ImportData".equals(propName)){
			in = addon.accessImportDataStream();
		}else if ("PreImportScript".equals(propName)){
			in=addon.accessPreImportScriptStream();
		}else if ("PostImportScript".equals(propName)){
			in=addon.accessPostImportScriptStream();
		}else
			throw new RuntimeException("invliad propertyName argument: "+propName);
		
		if ("query".equals(mode)) {
			boolean hasContent = true;
			if (in.read() == -1)
				hasContent = false;
			try {
				in.close();
			}catch (Exception e) {}
			
			JSONObject jobj = new JSONObject();
			jobj.put("data", hasContent);
			returnResponse(jobj);
		}else {
			response.setContentType( "application/octet-stream");
			String suffix = ".xml";
			if ("PreImportScript".equals(propName) || "PostImportScript".equals(propName)){
				String stype = addon.get_ScriptType();
				if ("JavaScript".equalsIgnoreCase(stype)){
					suffix = ".js";
				}else if ("vbscript".equalsIgnoreCase(stype)){
					suffix = ".vbs";
				}else if ("Jython".equalsIgnoreCase(stype)){
					suffix = ".py";
				}else
					suffix = ".txt";
			}
			retName=addon.get_DisplayName().replaceAll("\\s", "") + "_"+propName+suffix;
			response.setHeader("Content-Disposition", getContentDispositionHeader(retName));
			writeStream(in);
		}
	}
	
	/**
	 * Refetches the object with a filter naming ContentElements and the transfer properties read
	 * below, so size, type and retrieval name are present. itemIndex must fall in 0..size-1 and
	 * the element must be a ContentTransfer. Mode -1 returns the whole content decoded as UTF-8
	 * text inside {"data": ...}. Any other mode streams the raw bytes with Content-length taken
	 * from ContentSize.
	 */
	public void executeGetContentElement()throws IOException,ClassNotFoundException,SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		//get the object type
		JSONObject srcSpec = (JSONObject)request.get("SourceSpecification");
		JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
		String classId =(String)srcSpec.get("classId");
		String objectId = (String)srcSpec.get("objectId");
		String objectStore = (String) srcSpec.get("objectStore");
		
		// include the content elements and their transfer properties
		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeProperty(new FilterElement(1, null, null, "ContentElements", null));
		pf.addIncludeProperty(new FilterElement(3, null, null, "ContentType ElementSequenceNumber RetrievalName ContentSize ContentLocation", null));

		IndependentObject ipo = getIPO(classId, objectId, objectStore, pf, true);
		int itemIndex = Integer.parseInt((String)eleSpec.get("itemIndex"));
		// mode arrives as a numeric string; a non-numeric value makes parseInt throw before any
		// content is read.
		int mode = Integer.parseInt((String)eleSpec.get("mode"));

		ContentElementList li = (ContentElementList)ipo.getProperties().get("ContentElements").getDependentObjectListValue();
		if (itemIndex < 0 || itemIndex >= li.size())
			throw new RuntimeException("ContentElement index outofbound");

		if (!(li.get(itemIndex) instanceof ContentTransfer))
			throw new RuntimeException("Not a ContentTransfer!");
		
		ContentTransfer tr = (ContentTransfer)li.get(itemIndex);
		InputStream in = tr.accessContentStream();
		
		if (mode == -1) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				// Text is gathered in 2048-char pages: 5000 chars are read as 2048, 2048 and 904,
				// then -1 ends the loop.
				int pageSize = 2048;
				char[] buffer = new char[pageSize];
				StringBuilder sb = new StringBuilder(pageSize);
				int read = reader.read(buffer, 0, buffer.length);
				while (read != -1) {
					sb.append(buffer, 0, read);
					read = reader.read(buffer, 0, buffer.length);
				}
				JSONObject ret = new JSONObject();
				ret.put("data", sb.toString());
				ret.serialize(response.getWriter());
			} finally {
				if (reader != null)
					try { reader.close(); } catch (Exception ex) {}
			}
		}else {
			response.setHeader("Content-length", "" + tr.get_ContentSize());
		    // Only an empty string falls back to octet-stream; any other stored type is sent as
		    // is.
		    if ("".equals(tr.get_ContentType()))
		    		response.setContentType("application/octet-stream");
		    else
		    		response.setContentType(tr.get_ContentType());
		    response.setHeader("Content-Disposition", getContentDispositionHeader(tr.get_RetrievalName ()));
		    writeStream(in);
		}
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1, and a read of 0 just loops again. The
	 * output stream is flushed but left open. The input stream is closed in the finally block even
	 * when copying fails, so callers hand over ownership of in.
	 */
	private void writeStream(InputStream in) throws IOException {
		OutputStream out = response.getOutputStream();
		try {
			BufferedInputStream bin = new BufferedInputStream(in);
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			do {
				bytesRead = bin.read(buffer, 0, buffer.length);
				if (bytesRead > 0)
					out.write(buffer, 0, bytesRead);
			}while (bytesRead >= 0);
			
			out.flush();
		}finally {
			if (in != null)
				try { in.close(); } catch (Exception ex) {}
		}
	}

	
	/**
	 * A JSONArray value adds each element as a String, and any other value is added as one entry.
	 * An empty array throws, so callers can always take the last element.
	 */
	private List getPropertyNamesList() {
		List li = new ArrayList();

		JSONObject eleSpec = (JSONObject)request.get("ElementSpecification");
		String propName = null;
		
		Object po = eleSpec.get("propertyName");
		if (po instanceof JSONArray){
			Iterator it = ((JSONArray)po).iterator();
			while (it.hasNext())
				li.add((String)it.next());
		}else {
			li.add((String)po);
		}
		if (li.size() == 0)
			throw new RuntimeException("invalid input parameter, no property name specified!");

		return li;
	}
}
