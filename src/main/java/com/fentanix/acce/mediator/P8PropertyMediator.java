/*
 * Fetches one property value of a repository object through the engine session and writes it to
 * the HTTP response as JSON. execute builds an object reference from classId, objectId and an
 * optional objectStore, pairs it with propertyId as an unevaluated property value, and asks the
 * session for it with the optional continuation, PropertyFilter and maxElements. The returned
 * property must be object-valued, set-valued or list-valued. Its serializer writes tokens into a
 * string, which is parsed back into an ordered JSON object and written to the response writer.
 * getParentObject separately maps a parent class name and id to a fetched engine object, resolving
 * an object store scope for folders and text search index areas.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.serialization.PropertyFilterSerializer;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ConnectionImpl;
import com.fentanix.apiimpl.core.GlobalIdentity;
import com.fentanix.apiimpl.core.ObjectFactory;
import com.fentanix.apiimpl.core.ObjectReferenceBase;
import com.fentanix.apiimpl.core.Session;
import com.fentanix.apiimpl.property.PropertyEngineObjectImpl;
import com.fentanix.apiimpl.property.PropertyEngineObjectListImpl;
import com.fentanix.apiimpl.property.PropertyEngineObjectSetImpl;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.property.UnevaluatedPropertyValue;
import com.fentanix.apiimpl.util.SessionLocator;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenWriterJson;
import com.fentanix.apiimpl.wsi.serialization.operation.GetObjectsResponseSerialization;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;

public class P8PropertyMediator extends P8BaseMediator{

	public P8PropertyMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response)
	{
		super(callbacks, request, response);
	}

	@Override
	public void execute() throws IOException{

		JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
		String type = (String) sourceSpec.get("type");
		String classId = (String) sourceSpec.get("classId");
		String objectId = (String) sourceSpec.get("objectId");
		String propertyId = (String) sourceSpec.get("propertyId");
		String objectstore = (String) sourceSpec.get("objectStore");
		String continuation = (String) sourceSpec.get("continueFrom");

		// maxElements stays null when absent or empty; a non-numeric value makes parseInt throw
		// NumberFormatException before any fetch.
		String mE = (String) sourceSpec.get("maxElements");
		Integer maxElements = null;
		if(mE != null && !"".equals(mE) ){
			maxElements = Integer.parseInt(mE);
		}
		
		ObjectReferenceBase ref = null;
		// With an object store name, the reference is scoped under that store's global reference;
		// otherwise classId and objectId form a global reference on their own.
		if(objectstore != null && !"".equals(objectstore) ){
			GlobalIdentity objectStoreReference = (GlobalIdentity) ObjectFactory.getGlobalReference("ObjectStore", objectstore);
			ref = ObjectFactory.getRepositoryReference(classId, objectStoreReference, objectId);
		}
		else{
			ref = ObjectFactory.getGlobalReference(classId, objectId);
		}
		// The filter is read from the top level of the request, not from SourceSpecification;
		// without it the filter passed to the session is null.
		Object f = request.get("PropertyFilter");
		PropertyFilter filter = null;
		if(f != null){
			PropertyFilterSerializer pfs = new PropertyFilterSerializer((JSONObject) f);
			filter = pfs.fromJson(null,f);
		}
		UnevaluatedPropertyValue upv = new UnevaluatedPropertyValue(ref, propertyId);
		
		Session session = SessionLocator.getSession(this.getConnection());
		// The same connection both finds the session and is passed to it, so it must be a
		// ConnectionImpl.
		PropertyImpl property = (PropertyImpl)session.getProperty((ConnectionImpl) this.getConnection(), upv, continuation, filter, maxElements);

		try{
			StringWriter writer = new StringWriter();
			TokenWriterJson tokenWriter = new TokenWriterJson(writer, "fetchInstance");

			Serializer ser = null;
			SerializerContext sCtx = null;
			// The serializer is chosen by the runtime type of the property. Any other type throws
			// UnsupportedOperationException, which the generic catch below wraps in a
			// RuntimeException.
			if(property instanceof PropertyEngineObjectImpl){
				ser = GetObjectsResponseSerialization.PROPERTY_OBJECT;
			}
			else if(property instanceof PropertyEngineObjectSetImpl){
				ser = GetObjectsResponseSerialization.PROPERTY_SET;	        	
			}
			else if(property instanceof PropertyEngineObjectListImpl){
				ser = GetObjectsResponseSerialization.PROPERTY_LIST;	        	
			}
			else{
				throw new UnsupportedOperationException("unkonwn property: " + property.getPropertyName());
			}
			sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);
			// Properties are sorted, and the OrderedJSONObject parse below keeps that key order in
			// the response.
			sCtx.setShouldSortProperties(true);
			// startDocument, serialize, endDocument, flush and close must run in this order before
			// writer.toString, or the text would be incomplete.
			tokenWriter.startDocument();
			ser.serialize(property, sCtx);
			tokenWriter.endDocument();
			tokenWriter.flush();
			tokenWriter.close();

			PrintWriter out = response.getWriter();				
				
			// The token text is parsed and serialized again, so output that cannot be parsed
			// raises an exception that is wrapped below.
			JSONObject jresp = OrderedJSONObject.parse(writer.toString());
			jresp.serialize(out);
		}
		catch(EngineRuntimeException ere){
				throw ere; 
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
	
	}

	/**
	 * Chooses the fetch by comparing parentClass with fully qualified interface names. Site,
	 * VirtualServer and ServerInstance take parentId as a plain string, while the other admin
	 * types wrap it in new Id, so it must be in Id form. Folder and CmTextSearchIndexArea cast the
	 * resolved scope to ObjectStore, so the scope must resolve to an object store or a
	 * ClassCastException follows. Any unmatched class throws a RuntimeException naming parentClass
	 * and parentId.
	 */
	protected EngineObject getParentObject(String parentClass, String parentId, String scopeClass, String scopeId) {
		EngineObject parentObject = null;

		if ("com.fentanix.api.core.Domain".equals(parentClass)) {
			parentObject = this.getDomain();
		} 
		else if ("com.fentanix.api.core.ObjectStore".equals(parentClass)) {
			parentObject = getObjectStore(parentId);
		} 
		else if ("com.fentanix.api.admin.Site".equals(parentClass)) {
			parentObject = Factory.Site.fetchInstance(this.getDomain(), parentId, null);
		} 
		else if ("com.fentanix.api.admin.VirtualServer".equals(parentClass)) {
			parentObject = Factory.VirtualServer.fetchInstance(this.getDomain(), parentId, null);
		}			
		else if ("com.fentanix.api.admin.ServerInstance".equals(parentClass)) {
			parentObject = Factory.ServerInstance.fetchInstance(this.getDomain(), parentId, null);
		}
		else if ("com.fentanix.api.admin.IsolatedRegion".equals(parentClass)) {
			parentObject = Factory.IsolatedRegion.fetchInstance(this.getDomain(), new Id(parentId), null);
		} 				
		else if ("com.fentanix.api.admin.PEConnectionPoint".equals(parentClass)) {
			parentObject = Factory.PEConnectionPoint.fetchInstance(this.getDomain(), new Id(parentId), null);
		}
		else if ("com.fentanix.api.admin.CmDatabaseConnection".equals(parentClass)) {
			parentObject = Factory.CmDatabaseConnection.fetchInstance(this.getDomain(), new Id(parentId), null);
		}			
		else if ("com.fentanix.api.core.Folder".equals(parentClass)) {
			ObjectStore scope = (ObjectStore) resolveScope(scopeClass, scopeId);
			parentObject = Factory.Folder.fetchInstance(scope, parentId, null);
		} 				
		else if ("com.fentanix.api.admin.CmTextSearchIndexArea".equals(parentClass)) {
			ObjectStore scope = (ObjectStore) resolveScope(scopeClass, scopeId);
			parentObject = Factory.CmTextSearchIndexArea.fetchInstance(scope, new Id(parentId), null);
		}				
		else if ("com.fentanix.api.admin.AddOn".equals(parentClass)) {
			parentObject = Factory.AddOn.fetchInstance(this.getDomain(), new Id(parentId), null);
		} 
		else if ("com.fentanix.api.admin.CmTextSearchServer".equals(parentClass)) {
			parentObject = Factory.CmTextSearchServer.fetchInstance(this.getDomain(), new Id(parentId), null);
		} 
		else {
			throw new RuntimeException("not implemented yet! params: parentClass="+parentClass+" parentId="+parentId);
		}
		return parentObject;
	}


	
}
