/*
 * Answers plugin service requests that search a content engine: execute reads the "request"
 * string, maps it to a service type and dispatches to a handler. Each handler reads its parameters
 * from the nested "searchRequest" JSON object and builds a search, adding a property filter
 * decoded from JSON when one is given. It runs the search through the session found for the
 * mediator's connection and hands the resulting set to serializeObjectSet. That method renders the
 * set as a JSON ObjectSet document, which the handler re-parses and writes to the HTTP response.
 * Engine exceptions pass through unchanged, and other failures are wrapped in RuntimeException.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.serialization.PropertyFilterSerializer;
import com.fentanix.api.collection.EngineSet;
import com.fentanix.api.constants.MergeMode;
import com.fentanix.api.constants.PrincipalSearchAttribute;
import com.fentanix.api.constants.PrincipalSearchSortType;
import com.fentanix.api.constants.PrincipalSearchType;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.query.SearchSQL;
import com.fentanix.apiimpl.collection.AbstractEngineSet;
import com.fentanix.apiimpl.collection.RepositoryRowCollectionImpl;
import com.fentanix.apiimpl.core.ConnectionImpl;
import com.fentanix.apiimpl.core.ObjectStoreImpl;
import com.fentanix.apiimpl.core.Session;
import com.fentanix.apiimpl.core.SetImpl;
import com.fentanix.apiimpl.query.PrincipalSearch;
import com.fentanix.apiimpl.query.RepositorySearch;
import com.fentanix.apiimpl.util.SessionLocator;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenWriterJson;
import com.fentanix.apiimpl.wsi.serialization.Util;
import com.fentanix.apiimpl.wsi.serialization.core.CollectionTerminatorSerialization;
import com.fentanix.apiimpl.wsi.serialization.core.EngineObjectSerialization;
import com.fentanix.apiimpl.wsi.serialization.core.RepositoryRowSerialization;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

/**
 * Uses the request, response, connection and object-store lookup inherited from P8BaseMediator and
 * declares no fields of its own.
 */
public class P8SearchMediator extends P8BaseMediator {
	public P8SearchMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response){
		super(callbacks, request, response);
	}
	@Override
	public void execute() throws Exception {
		// The "request" value alone selects the handler; a service type outside the four listed
		// cases reaches default, and nothing is written to the response.
		String type= (String) request.get("request");
		AcceConstant.AcceServiceType stype= AcceConstant.AcceServiceType.fromString(type); 
		switch (stype){
		case PRINCIPAL_SEARCH:
			executePrincipalSearch();
			break;
		case REPOSITORY_SEARCH:
			executeRepositorySearch();
			break;
		case REPOSITORY_STORED_SEARCH:
			executeRepositoryStoredSearch();
			break;
		case FETCH_SEARCHABLE_CLASSDESCRIPYIONS:
			executeFetchSeachableClassDescriptions();
			break;
		default:
			break;
		}
	}
	/**
	 * Runs one page of a principal search. searchType, searchAttribute, sortType and pageSize
	 * arrive as strings and go through Integer.parseInt, so a missing or non-numeric value throws
	 * and ends up wrapped in RuntimeException.
	 */
	private void executePrincipalSearch(){
		try{
		JSONObject searchReq= (JSONObject)request.get("searchRequest");
		String searchRealm=(String)searchReq.get("searchRealm");
		// includeUser and includeGroup must be JSON booleans, because they are unboxed directly; a
		// missing key gives null, and unboxing null throws.
		boolean includeUser = (Boolean)searchReq.get("includeUser");
		boolean includeGroup = (Boolean)searchReq.get("includeGroup");
		String searchPattern=(String)searchReq.get("searchPattern");
		// Example: a searchType of "1" is parsed to 1 and then mapped to an enum constant by
		// getInstanceFromInt.
		PrincipalSearchType searchType= PrincipalSearchType.getInstanceFromInt(Integer.parseInt((String)searchReq.get("searchType")));
		PrincipalSearchAttribute searchAttr= PrincipalSearchAttribute.getInstanceFromInt(Integer.parseInt((String)searchReq.get("searchAttribute")));
		PrincipalSearchSortType sortType= PrincipalSearchSortType.getInstanceFromInt(Integer.parseInt((String)searchReq.get("sortType")));
		int pageSize= Integer.parseInt((String)searchReq.get("pageSize"));
		String continueFrom= (String)searchReq.get("continueFrom");
	
		// The filter stays null when the request has no "PropertyFilter" key, and that null is
		// what gets set on the search.
		PropertyFilter filter= null;
		Object f= searchReq.get("PropertyFilter");
		if (f!=null ){
			filter= new PropertyFilterSerializer((JSONObject)f).fromJson(null, f);
		}
		
		
		PrincipalSearch search= PrincipalSearch.getPrincipalSearchInstance();
		// This is logged before any setter runs, so the text reflects the search's initial state,
		// not the request values.
		ACCELogger.logDebug(this, "executeSeachPrincipal", this.getSession(), search.toString());
		search.setSearchRealm(searchRealm);
		search.setSearchPattern(searchPattern);
		search.setIncludeUsers(includeUser);
		search.setIncludeGroups(includeGroup);
		search.setSearchType(searchType);
		search.setSearchAttribute(searchAttr);
		search.setSearchSortType(sortType);
		search.setPropertyFilter(filter);
		Session session= SessionLocator.getSession(getConnection());
		
		// pageSize and continueFrom are passed through unchanged so the client can page;
		// continueFrom is null on a first request that omits it.
		SetImpl principals= (SetImpl)session.fetchObjects((ConnectionImpl)getConnection(), search, Integer.valueOf(pageSize), Boolean.FALSE, continueFrom);
		String ret= serializeObjectSet(principals, "principalSearch");
		PrintWriter out=response.getWriter();
		// The serialized string is parsed into an OrderedJSONObject so the key order written by
		// the serializer is kept when the object goes to the response writer.
		JSONObject jresp= OrderedJSONObject.parse(ret);
		jresp.serialize(out);

		}catch(EngineRuntimeException e){
			throw e;
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}
	
	private void executeRepositoryStoredSearch(){
		
	}
	
	/**
	 * Runs a SQL search across one or more object stores. "operation" chooses fetchObjects or
	 * fetchRows, and any other value throws UnsupportedOperationException, which the catch below
	 * wraps.
	 */
	private void executeRepositorySearch(){
		try{
			JSONObject searchReq= (JSONObject)request.get("searchRequest");
			String operation= (String)searchReq.get("operation");
			String mm= (String)searchReq.get("mergeMode");
			// Example: a mergeMode of "0" becomes MergeMode.getInstanceFromInt(0); when the key is
			// absent, null is passed to the session.
			MergeMode mergeMode=  mm==null? null: MergeMode.getInstanceFromInt(Integer.parseInt(mm));
			String sqlVal=(String)searchReq.get("searchSQL");
			SearchSQL searchSQL= new SearchSQL(sqlVal);
			int pageSize = Integer.parseInt((String)searchReq.get("pageSize"));
			
			PropertyFilter filter= null;
			Object f= searchReq.get("PropertyFilter");
			if (f!=null ){
				filter=  new PropertyFilterSerializer((JSONObject)f).fromJson(null, f);
			}
						
			// "continuable" must be present as a JSON boolean, because unboxing a missing value
			// throws.
			boolean continuable= (Boolean)searchReq.get("continuable");
			String continueFrom= (String)searchReq.get("continueFrom");
			
			// "objectStoreIds" is required, since oss.iterator() is called on it directly. The
			// array keeps the request's order, so ["A","B"] puts A's store at index 0 and B's at
			// index 1.
			JSONArray oss= (JSONArray)searchReq.get("objectStoreIds");
			Iterator it= oss.iterator();
			ObjectStoreImpl[] objectStores= new ObjectStoreImpl[oss.size()];
			int i=0;
			while(it.hasNext()){
				ObjectStore os=getObjectStore((String)it.next());
				objectStores[i++]= (ObjectStoreImpl)os;
			}
			EngineSet objs=null;
			ConnectionImpl conn= (ConnectionImpl)getConnection();
			Session session=SessionLocator.getSession(conn);
			RepositorySearch rs= new RepositorySearch();
			rs.setPropertyFilter(filter);
			rs.setSQL(sqlVal);
			AbstractEngineSet o = null;
			// The literal comes first, so a null operation matches neither branch and reaches the
			// exception.
			if ("fetchObjects".equals(operation))
				o=(AbstractEngineSet)session.fetchObjects(conn, rs, objectStores, mergeMode, Integer.valueOf(pageSize), Boolean.valueOf(continuable), continueFrom);
			else if ("fetchRows".equals(operation))
				o=(AbstractEngineSet)session.fetchRows(conn, rs, objectStores, mergeMode, pageSize, continuable, continueFrom);
			else throw new UnsupportedOperationException("should not get here.");
			String ret= serializeObjectSet(o, operation);
			PrintWriter out=response.getWriter();
			JSONObject jresp= OrderedJSONObject.parse(ret);
			jresp.serialize(out);
		}catch(EngineRuntimeException e){
			throw e;
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes the set into a StringWriter as one ObjectSet element: each member as an "Object"
	 * entry, then a "CollectionTerminator". Row collections use the repository-row serializer, and
	 * all other sets use the engine-object serializer. The startDocument, enterElement,
	 * leaveElement and endDocument calls must stay paired in this order, and flush must run before
	 * the buffer is read.
	 */
	private String serializeObjectSet(AbstractEngineSet set, String op){
		try{
		StringWriter writer= new StringWriter();
		TokenWriterJson tokenWriter= new TokenWriterJson(writer, op);
		SerializerContext sCtx=null;
		sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", tokenWriter, false);
		// Properties of each serialized object are written in sorted order.
		sCtx.setShouldSortProperties(true);
		Serializer ser= EngineObjectSerialization.INSTANCE;
		Util util= Util.INSTANCE;
		tokenWriter.startDocument();
		sCtx.enterElement("ObjectSet", sCtx.getOptionalSchemaType("ObjectSetType"));
		if (set instanceof RepositoryRowCollectionImpl)
			sCtx.serializeObjectArray("Object", RepositoryRowSerialization.INSTANCE, util.objects(set));
		else
			sCtx.serializeObjectArray("Object", EngineObjectSerialization.INSTANCE, util.objects(set));
		// When traversal succeeded, the terminator carries the continuation for the next page,
		// with a null continuation turned into an empty value by nullAsEmpty. Otherwise it carries
		// the traversal error, so the client gets the failure inside the same document.
		if (set.getTraversalError()==null)
			sCtx.serializeObject("CollectionTerminator", CollectionTerminatorSerialization.INSTANCE, util.nullAsEmpty(util.continuation(set)));
		else
			sCtx.serializeObject("CollectionTerminator", CollectionTerminatorSerialization.INSTANCE, set.getTraversalError());
		
		sCtx.leaveElement();
		tokenWriter.endDocument();
		tokenWriter.flush();
		return writer.toString();
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Fetches search metadata for the listed object stores through getSearchMetadata. mergeMode
	 * and "PropertyFilter" are optional as in executeRepositorySearch, and "objectStoreIds" is
	 * resolved the same way.
	 */
	private void executeFetchSeachableClassDescriptions(){
		try{
			JSONObject searchReq= (JSONObject)request.get("searchRequest");
			String operation= (String)searchReq.get("operation");
			String mm= (String)searchReq.get("mergeMode");
			MergeMode mergeMode=  mm==null? null: MergeMode.getInstanceFromInt(Integer.parseInt(mm));
			// classNames stays null when the key is absent. Otherwise the JSON array is copied in
			// order, so ["A","B"] gives classNames[0] = "A" and classNames[1] = "B".
			String[] classNames=null; 
			if (searchReq.get("classNames")!=null){
				JSONArray cls= (JSONArray)searchReq.get("classNames");
				Iterator it= cls.iterator();
				classNames= new String[cls.size()];
				int i=0;
				while(it.hasNext()){
					classNames[i++]=(String)it.next();
				}
			}
			PropertyFilter filter= null;
			Object f= searchReq.get("PropertyFilter");
			if (f!=null ){
				filter=  new PropertyFilterSerializer((JSONObject)f).fromJson(null, f);
			}
			
			JSONArray oss= (JSONArray)searchReq.get("objectStoreIds");
			Iterator it= oss.iterator();
			ObjectStoreImpl[] objectStores= new ObjectStoreImpl[oss.size()];
			int i=0;
			while(it.hasNext()){
				ObjectStore os=getObjectStore((String)it.next());
				objectStores[i++]= (ObjectStoreImpl)os;
			}
			EngineSet objs=null;
			ConnectionImpl conn= (ConnectionImpl)getConnection();
			Session session=SessionLocator.getSession(conn);
			RepositorySearch rs= new RepositorySearch();
			rs.setPropertyFilter(filter);
			AbstractEngineSet o = (AbstractEngineSet)session.getSearchMetadata(conn, objectStores, mergeMode, classNames, filter);
			// Here operation serves only as the op argument of serializeObjectSet; it does not
			// choose a fetch method.
			String ret= serializeObjectSet(o, operation);
			PrintWriter out=response.getWriter();
			JSONObject jresp= OrderedJSONObject.parse(ret);
			jresp.serialize(out);
		}catch(EngineRuntimeException e){
			throw e;
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}

}
