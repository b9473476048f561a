/*
 * Handles one ad hoc API request: it reads the method name and its params from the
 * SourceSpecification object and runs exactly one branch of a long chain of exact, case-sensitive
 * string comparisons. An unknown name ends in a RuntimeException. The branches read and change
 * object store and domain metadata through the engine API: class and property definitions,
 * associations, index and column settings, add-ons, choice lists, directory configurations, role
 * members, recovery items, workflow definitions and code modules. Each branch writes its own JSON
 * to the response writer and leans on helpers of the base mediator such as getDomain,
 * getClassProperty and getPropertyDefinition. Branches report failures in one of three ways: a
 * rethrown RuntimeException, the JSON of an ExceptionSerializer, or a hasError/errorData object.
 * The only instance state is fileMap, which is filled at the start of execute and read later when
 * binary property defaults are saved.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.common.ChannelManager;
import com.fentanix.acce.common.QueryExpressionParser;
import com.fentanix.acce.common.ThreadUtils;
import com.fentanix.acce.serialization.ExceptionSerializer;
import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmIndexDefinition;
import com.fentanix.api.admin.CodeModule;
import com.fentanix.api.admin.ColumnDefinition;
import com.fentanix.api.admin.DirectoryConfiguration;
import com.fentanix.api.admin.LocalizedString;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.PropertyDefinitionBinary;
import com.fentanix.api.admin.PropertyDefinitionBoolean;
import com.fentanix.api.admin.PropertyDefinitionDateTime;
import com.fentanix.api.admin.PropertyDefinitionFloat64;
import com.fentanix.api.admin.PropertyDefinitionId;
import com.fentanix.api.admin.PropertyDefinitionInteger32;
import com.fentanix.api.admin.PropertyDefinitionObject;
import com.fentanix.api.admin.PropertyDefinitionString;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.PropertyTemplateString;
import com.fentanix.api.admin.TableDefinition;
import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.AddOnSet;
import com.fentanix.api.collection.CmIndexDefinitionList;
import com.fentanix.api.collection.CmRoleMemberList;
import com.fentanix.api.collection.ColumnDefinitionList;
import com.fentanix.api.collection.ContentElementList;
import com.fentanix.api.collection.DependentObjectList;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.collection.IdList;
import com.fentanix.api.collection.IndependentObjectSet;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.DeletionAction;
import com.fentanix.api.constants.PermissionSource;
import com.fentanix.api.constants.PropertyPersistence;
import com.fentanix.api.constants.PropertySettability;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.api.core.ObjectReference;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.Scope;
import com.fentanix.api.core.UpdatingBatch;
import com.fentanix.api.core.WorkflowDefinition;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.meta.ClassDescription;
import com.fentanix.api.property.FilterElement;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.query.SearchSQL;
import com.fentanix.api.query.SearchScope;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.security.CmRole;
import com.fentanix.api.security.CmRoleMember;
import com.fentanix.api.security.CmRolePrincipalMember;
import com.fentanix.api.security.CmRoleRealmMember;
import com.fentanix.api.security.CmRoleRoleMember;
import com.fentanix.api.security.CmStaticRole;
import com.fentanix.api.security.MarkingSet;
import com.fentanix.api.security.Realm;
import com.fentanix.api.security.SecurityPrincipal;
import com.fentanix.api.util.CmRecoveryItem;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.constants.Constants;
import com.fentanix.apiimpl.core.ObjectReferenceBase;
import com.fentanix.apiimpl.wsi.serialization.Deserializer;
import com.fentanix.apiimpl.wsi.serialization.DeserializerContext;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenReaderJson;
import com.fentanix.apiimpl.wsi.serialization.TokenWriterJson;
import com.fentanix.apiimpl.wsi.serialization.core.EngineObjectSerialization;
import com.fentanix.apiimpl.wsi.serialization.operation.GetObjectsResponseSerialization;
import com.fentanix.apiimpl.wsi.serialization.property.PropertyDeserializerCall;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.pe.ceutils.ConnectionPoint;
import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWWorkflowCollectionDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/*
 * Dispatches ad hoc API calls: reads the requested method name and its
 * arguments, runs the matching class, property, subscription, role, directory
 * and code module operations and writes the JSON result to the response.
 */
public class P8AdHocAPICallMediator extends P8BaseMediator {
	/**
	 * Holds the uploaded files of a multipart request, keyed by form element name, and stays null
	 * for any other request. savePropertyDefinition looks up a binary property's default value
	 * here by the symbolic name of its property template.
	 */
	Map fileMap = null;
	/**
	 * Hands the callbacks, request JSON and response to the base mediator. Nothing is read or
	 * written until execute is called.
	 */
	public P8AdHocAPICallMediator(PluginServiceCallbacks callbacks,
			JSONObject request, HttpServletResponse response) {
		super(callbacks, request, response);
	}
	
	/**
	 * The first branch whose name equals apiMethod is the only one run, and the comparisons are
	 * case sensitive. args stays an Object because its shape depends on the branch: most branches
	 * cast it to a JSONObject, while clientPull casts it to a String.
	 */
	public void execute() throws Exception{
		JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
		String method = (String) sourceSpec.get("apiMethod");
		Object args = sourceSpec.get("params");
		if(this.isMultipartRequest()){
			// is multi part request, need to generate file map on current thread
			ActionForm form=(ActionForm)this.getHttpServletRequest().getAttribute("com.ibm.ecm.struts.actions.FileUploadActionForm");			
			  // The form attribute and its multipart handler can each be absent. In that case
			  // fileMap keeps its null value and no uploaded files are available to later
			  // branches.
			  if (form!=null && form.getMultipartRequestHandler()!=null){
			   fileMap=form.getMultipartRequestHandler().getFileElements();
			 }
		}
		// This name always throws, so it produces an error instead of data and exercises the error
		// path of the caller.
		if ("somemethod".equals(method)) {
			throw new RuntimeException("demo method got invoked.");
		}else if ("SessionInfo".equals(method)) {
			// -1 marks an unknown timeout, and the catch resets to the same value. A negative
			// value from the servlet container means the session never expires, so a failed lookup
			// and a never-expiring session both reach the fallback below.
			int timeout = -1 ;
			try {
				timeout = req.getSession().getMaxInactiveInterval();
				ACCELogger.logDebug(this, "SessionInfo", req.getSession(), "Server session timout (seconds) : " + timeout);
			} catch (Exception e) {
				ACCELogger.logDebug(this, "SessionInfo", req.getSession(), "Not able to get session timeout value from server, set it to 15min.");
				timeout = -1;
			}
			// fall back to a 15 minute session timeout
			if (timeout < 0) {
				ACCELogger.logInfo(this, "SessionInfo", req.getSession(), "Not able to get session timeout value from server, set it to 15min.");
				// 15 * 60 gives 900 seconds. The value is also written back to the session, so the
				// timeout reported to the client matches the one the server now enforces.
				timeout = 15 * 60;
				req.getSession().setMaxInactiveInterval(timeout);
			}
			
			// The reply carries the timeout in seconds, the context path, the request scheme under
			// the key schema, and the server port.
			JSONObject ret = new JSONObject();
			ret.put("sessionTimeOutInterval", timeout);
			ret.put("rootcontext", req.getContextPath());
			ret.put("schema", req.getScheme());
			ret.put("port", req.getServerPort());
			ret.serialize(response.getWriter());
		}else if ("getPluginMode".equals(method)){
			JSONObject ret = new JSONObject();
			JSONArray exceptions = new JSONArray();
			try{
				 String sPluginMode = null;
				 // The servlet context init parameter is the starting value. A non-null system
				 // property com.fentanix.acce.pluginMode replaces it after trimming. When neither
				 // is set, pluginMode is written as null.
				 sPluginMode = req.getSession().getServletContext().getInitParameter("pluginMode");
				 try {
					 if (null != System.getProperty("com.fentanix.acce.pluginMode")) {
						 sPluginMode = System.getProperty("com.fentanix.acce.pluginMode").trim();
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 ret.put("pluginMode", sPluginMode);
				 ret.serialize(response.getWriter());
			}catch(Exception e){	
				String err = e.getMessage();				
				exceptions.add(err);
			}
			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}
		}else if ("validateConnectionPointName".equals(method)) {
			try{
				JSONObject params = (JSONObject)args;
				String name = (String)params.get("name");
				// The check is delegated entirely to ConnectionPoint.isValidName. The boolean
				// result is sent under data as the string success or failure, not as a JSON
				// boolean.
				boolean bOK = ConnectionPoint.isValidName(name);

				JSONObject ret = new JSONObject();							
				ret.put("data", bOK ? "success": "failure");
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}
		}else if ("getSubscriptionData".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String objId = (String) jsonArgs.get("objId");

				JSONObject ret = new JSONObject();
				// This branch passes false to buildSubscriptionEventList, while
				// getSubscriptionWorkflowData passes true. The target id and the subscription type
				// come from two separate helper calls, each given the object store id and the
				// subscription object id.
				JSONArray sArray = buildSubscriptionEventList(osId, false);
				ret.put("eventList", sArray);

				// retrieve Id and subscription type for the subscription
				String subTargetId = getSubscriptionTargetId(osId, objId);
				ret.put("subscriptionTargetId", subTargetId);

				String subType = getSubscriptionType(osId, objId);
				ret.put("subscriptionType", subType);
				ret.serialize(response.getWriter());

			}catch(Exception e){			
				throw new RuntimeException(e);
			}
		} else if ("getServerInfo".equals(method)) {
			try{
				JSONObject ret = new JSONObject();
				ret.put("serverInfo", req.getSession().getServletContext().getServerInfo());
				// applicationName is read from the environment variable app and is null when that
				// variable is not set.
				ret.put("applicationName", System.getenv("app"));

				ret.serialize(response.getWriter());

			}catch(Exception e){			
				throw new RuntimeException(e);
			}
		}else if ("getJVMParameters".equals(method)){
			try{
				JSONObject ret = new JSONObject();
				// restrictedGroups is passed through unchanged and may be null. Each disable flag
				// below defaults to the string false when its system property is absent and is
				// lowercased, so TRUE or True reach the client as true.
				ret.put("restrictedGroups", System.getProperty("restrictedGroups"));
				String bpmLR = System.getProperty("com.ibm.bpm.acce.disableLR");
				if (bpmLR == null) 
					bpmLR = "false";
				ret.put("com.ibm.bpm.acce.disableLR", bpmLR.toLowerCase());
				String bpmRS = System.getProperty("com.ibm.bpm.acce.disableRS");
				if (bpmRS == null) 
					bpmRS = "false";
				ret.put("com.ibm.bpm.acce.disableRS", bpmRS.toLowerCase());

				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}			
		}else if ("getSubscriptionWorkflowData".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String objId = (String) jsonArgs.get("objId");

				JSONObject ret = new JSONObject();
				// This branch has the same shape as getSubscriptionData, except that it passes
				// true to buildSubscriptionEventList and adds the workflow definition list and the
				// isWorkflowClass flag.
				JSONArray sArray = buildSubscriptionEventList(osId, true);
				ret.put("eventList", sArray);

				JSONArray WFArray = buildWorkflowDefinitionsList(osId);
				ret.put("workflowDefList", WFArray);

				boolean bWorkflowClass = getIsWorkflowSubscription(osId, objId);
				ret.put("isWorkflowClass", bWorkflowClass);				
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}	
		}    else if ("getClassEventList".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String classId = (String) jsonArgs.get("classId");
				String objId = (String) jsonArgs.get("objId");

				JSONObject ret = new JSONObject();
				// The class id and the object id are both handed to buildClassEventList, and its
				// array is returned under eventList.
				JSONArray sArray = buildClassEventList(osId, classId, objId);
				ret.put("eventList", sArray);
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}	
		}  else if ("getSubscriptionEventList".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String subType = (String) jsonArgs.get("subType");
				String classId = (String) jsonArgs.get("classId");
				String objId = (String) jsonArgs.get("objId");
				String subObjId = (String) jsonArgs.get("subObjId");

				JSONObject ret = new JSONObject();
				// All five strings are passed as read, so any of them may be null when the client
				// leaves it out.
				JSONArray sArray = getSubscriptionEventList(osId, subType, classId, objId, subObjId);
				ret.put("eventList", sArray);
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}	
		}	else if ("getClassInfo".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String classId = (String) jsonArgs.get("classId");
				String superClassId = null;
				if (jsonArgs.get("superClassId")!= null) {				
					superClassId = (String) jsonArgs.get("superClassId");
				}

				Scope scope = null;
				// Without an objectStoreId the class is looked up at domain scope. getInstance
				// only creates a reference to the object store without fetching it.
				if (osId == null ) {
					scope = getDomain();
				} else {
					scope = Factory.ObjectStore.getInstance(getDomain(), osId);
				}
				// The filter asks only for SymbolicName, SuperclassDescription and
				// ImmediateSubclassDescriptions, with a maximum recursion of 1. Every
				// getSuperClassId call in the loop below uses it.
				PropertyFilter pf = new PropertyFilter();				
				pf.addIncludeProperty(new FilterElement(null, null, null,
						"SymbolicName SuperclassDescription ImmediateSubclassDescriptions", null));
				pf.setMaxRecursion(1);
				String childClass = classId;
				boolean found = false;
				com.ibm.json.java.JSONArray sArray = new com.ibm.json.java.JSONArray();

				// The loop walks up the superclass chain one class at a time and appends each
				// ancestor, nearest first; the class itself is never listed. It stops when
				// getSuperClassId returns null or when an ancestor equals superClassId exactly,
				// and in the second case that ancestor is the last entry and isSubClass is true.
				// Example: for the chain C, B, A with classId C and superClassId B, the reply is
				// superClasses [B] and isSubClass true. With no superClassId it is [B, A] and
				// false.
				while (true) {
					String parentClass = getSuperClassId(scope, childClass, pf);
					if (parentClass == null) 
						break;

					sArray.add(parentClass);
					if (superClassId != null && parentClass.equals(superClassId)) {						
						found = true;
						break;
					} else {
						childClass = parentClass;
					}
				}
				JSONObject ret = new JSONObject();						
				ret.put("isSubClass", found);
				ret.put("superClasses", sArray);						
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}			
		} else	if ("restoreRecoveryItem".equals(method)) {
			try{
				JSONObject ret = new JSONObject();			
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String recoveryItemId = (String) jsonArgs.get("recoveryItemId");			

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);
				CmRecoveryItem recoveryItem = (CmRecoveryItem)Factory.CmRecoveryItem.fetchInstance(os, new Id(recoveryItemId), null);
				// recover() only queues the restore on the fetched item. save sends it to the
				// server, and REFRESH reloads the item's properties afterwards.
				recoveryItem.recover();
				recoveryItem.save(RefreshMode.REFRESH);				
				ret.put("data", "success");
				ret.serialize(response.getWriter());
			}catch(Exception e){
				throw new RuntimeException(e);
			}

		}else	if ("determinePrerequisiteAddOnIds".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");
				String addOnId = (String) jsonArgs.get("addOnId");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);		
				Id addonId = new Id(addOnId);
				// The prerequisite ids come back as an IdList. They are written as a bare JSON
				// array of id strings, not wrapped in an object as in most branches.
				IdList idl = os.determinePrerequisiteAddOnIds(addonId);
				Iterator it = idl.iterator();
				JSONArray array = new JSONArray();
				while (it.hasNext()){
					Id i = (Id) it.next();
					array.add(i.toString());
				}
				array.serialize(response.getWriter());
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else	if ("determineInstalledAddOnIds".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				String osId = (String) jsonArgs.get("objectStoreId");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);	
				Domain domain = getDomain();
				// Every add-on registered in the domain is checked against the object store, and
				// only the installed ones are kept. The result is the installed subset of the
				// domain's add-ons, in the order the domain lists them.
				AddOnSet addOnSet = domain.get_AddOns();
				Iterator it = addOnSet.iterator();
				JSONArray array = new JSONArray();
				while (it.hasNext()){
					Object obj = it.next();
					AddOn addOn = (AddOn) obj;
					Id id = addOn.get_Id();
					boolean isInstalled = os.isAddOnInstalled(id);
					if (isInstalled )
						array.add(id.toString());
				}
				array.serialize(response.getWriter());

			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else	if ("installAddOn".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();				
				String osId = (String) jsonArgs.get("objectStoreId");
				String strAddOnId = (String) jsonArgs.get("addOnId");

				Id addOnId = new Id(strAddOnId);
				AddOn addon = Factory.AddOn.fetchInstance(getDomain(), addOnId, null);

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);		
				// installAddOn only queues the add-on on the object store, and save applies it.
				// The isAddOnInstalled check after the save chooses between success and failure.
				os.installAddOn(addon);
				os.save(RefreshMode.REFRESH);	

				if (os.isAddOnInstalled(addOnId))
					ret.put("data", "success");
				else
					ret.put("data", "failure");

				ret.serialize(response.getWriter());
			}catch(Exception e){
				// Unlike the branches above, a failure here is not rethrown. It is written to the
				// response as the JSON built by ExceptionSerializer, so execute returns normally.
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
			}			
		}		else if ("parseQueryExpression".equals(method)){
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				
				String queryExpression = (String) jsonArgs.get("queryExpression");
				
				// Each key and value found by QueryExpressionParser becomes a top-level property
				// of the reply. The key order follows the map's iteration, which a ConcurrentMap
				// does not fix.
				ConcurrentMap<String, String> queryElements = new QueryExpressionParser().parse(queryExpression);
				Iterator<String> it = queryElements.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					ret.put(key, queryElements.get(key));
				}
				ret.serialize(response.getWriter());
			}catch(Exception e){
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
			}
		}
		else	if ("createSubclass".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();			
				String osId = (String) jsonArgs.get("objectStoreId");
				String parentClass = (String) jsonArgs.get("parentClass");
				String displayName = (String) jsonArgs.get("displayName");
				String symbolicName = (String) jsonArgs.get("symbolicName");
				String descriptiveText = (String) jsonArgs.get("descriptiveText");
				String headClassId = (String)jsonArgs.get("headClassId");
				String tailClassId = (String)jsonArgs.get("tailClassId");
				String targetAccessHead = (String)jsonArgs.get("targetAccessHead");
				String targetAccessTail = (String)jsonArgs.get("targetAccessTail");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);
				// parentClass is passed as a string identifier. createSubclass then returns an
				// unsaved subclass, and nothing reaches the server until the save at the end of
				// this branch, so a failure in any earlier step leaves the object store unchanged.
				ClassDefinition parentClassDef = Factory.ClassDefinition.fetchInstance(os, parentClass, null);

				ClassDefinition newClassDef = parentClassDef.createSubclass();

				LocalizedString locDisplayName = getLocalizedString(displayName);
				// The display name list is replaced rather than appended to, so the new class has
				// exactly the one display name built by getLocalizedString.
				newClassDef.set_DisplayNames(Factory.LocalizedString.createList());
				newClassDef.get_DisplayNames().add(locDisplayName);					

				newClassDef.set_SymbolicName(symbolicName);

				// Descriptive text is set only when it is non-blank after trimming. Otherwise the
				// new class keeps whatever descriptive texts createSubclass gave it.
				if (descriptiveText != null && !"".equals(descriptiveText.trim())) {
					LocalizedString locDescriptiveText = getLocalizedString(descriptiveText);
					newClassDef.set_DescriptiveTexts(Factory.LocalizedString.createList());
					newClassDef.get_DescriptiveTexts().add(locDescriptiveText);
				}
				// headClassId and tailClassId are each compared with an empty string. A non-empty
				// value sets the required class of a fixed object property of the new class, found
				// by its id through getClassProperty and cast to PropertyDefinitionObject.
				if (!"".equalsIgnoreCase(headClassId)) {
					PropertyDefinitionObject pdo = (PropertyDefinitionObject)getClassProperty(newClassDef, new Id("{045C3750-7AAD-11D1-85E5-00A024E8A452}"));
					pdo.set_RequiredClassId(new Id(headClassId));

				}
				if (!"".equalsIgnoreCase(tailClassId)) {
					PropertyDefinitionObject pdo = (PropertyDefinitionObject)getClassProperty(newClassDef, new Id("{045C374D-7AAD-11D1-85E5-00A024E8A452}"));
					pdo.set_RequiredClassId(new Id(tailClassId));

				}


				// process Security
				Object tmpo = jsonArgs.get("roleMembershipAction");
				if (tmpo != null && (tmpo instanceof JSONObject)) {
					JSONObject roleAction = (JSONObject) tmpo;	
					// A JSON object is required here. It is serialized back to text so that the
					// engine's own JSON token reader and EngineObjectSerialization can rebuild it
					// as an engine object bound to this connection.
					String s = roleAction.serialize();
					StringReader reader = new StringReader(s);
					TokenReaderJson treader = new TokenReaderJson(reader, "get_object");
					DeserializerContext dsCtx = new DeserializerContext(this.getConnection()
							, true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
					dsCtx.setTokenReader(treader);
					Deserializer se = EngineObjectSerialization.INSTANCE;
					// nextToken positions the reader on the first token before deserialize reads
					// the object. A deserialization failure is wrapped and then reported by the
					// outer catch through ExceptionSerializer.
					dsCtx.nextToken();

					PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase)null);
					IndependentlyPersistableObject ipo = null;
					try {
						ipo = (IndependentlyPersistableObject) se.deserialize(call, dsCtx);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// need to set then save P8 object to be persistent
					newClassDef.getProperties().putValue("RoleMembershipAction", ipo);
				}

				// One save sends the whole new class together: names, descriptive texts, required
				// classes and the role membership action.
				newClassDef.save(RefreshMode.REFRESH);

				ret.put("data", "success");
				ret.serialize(response.getWriter());
			}catch(Exception e){
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
			}
		}  
		else if ("createAssociation".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				String osId = (String) jsonArgs.get("objectStoreId");
				String class1 = (String)jsonArgs.get("class1");
				String ptId1 = (String)jsonArgs.get("ptId1");
				String class2 = (String)jsonArgs.get("class2");
				String ptId2 = (String)jsonArgs.get("ptId2");
				// ptId1 and ptId2 are property template ids. Each template becomes an
				// object-valued property on one side, and each property's ReflectivePropertyId
				// names the other template, so the two properties reflect each other.
				String association = (String)jsonArgs.get("association");
				String dependency = (String)jsonArgs.get("dependency");
				String targetAccess = (String)jsonArgs.get("targetAccess"); 

				ObjectStore os = null;
				ClassDefinition cs1 = null;
				ClassDefinition cs2 = null;

				UpdatingBatch ub = null;

				os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);
				cs1 = Factory.ClassDefinition.fetchInstance(os, class1, null);
				cs2 = Factory.ClassDefinition.fetchInstance(os, class2,null);
				// The class changes are collected in one UpdatingBatch, so both sides of the
				// association are written by the single updateBatch call below.
				ub = UpdatingBatch.createUpdatingBatchInstance(
						getDomain(), RefreshMode.REFRESH);

				//check association
				if(!cs1.get_Id().toString().equals(cs2.get_Id().toString())){
					//class1 and class2 are different
					PropertyDefinitionList pdl1 = cs1.get_PropertyDefinitions();
					PropertyDefinitionList pdl2 = cs2.get_PropertyDefinitions();

					PropertyTemplate pt1 = Factory.PropertyTemplate.fetchInstance(os,
							new Id(ptId1), null);
					PropertyTemplate pt2 = Factory.PropertyTemplate.fetchInstance(os,
							new Id(ptId2), null);

					// create PropertyDefinitionObject object for class1
					PropertyDefinitionObject pd1 = (PropertyDefinitionObject)pt1.createClassProperty();
					pd1.set_RequiredClassId(cs2.get_Id());
					pd1.set_ReflectivePropertyId(pt2.get_Id());

					// dependency picks the deletion actions. 2 sets CASCADE and 4 sets PREVENT on
					// class1's property; 1 and 3 do the same on class2's property; any other value
					// leaves both at their defaults. Example: dependency 4 makes pd1 PREVENT and
					// leaves pd2 unchanged.
					if(dependency.equals("2")) //source, target 
						pd1.set_DeletionAction(DeletionAction.CASCADE);
					if(dependency.equals("4")) //source, target 
						pd1.set_DeletionAction(DeletionAction.PREVENT);		

					pdl1.add(pd1);
					ub.add(cs1, null);

					// create PropertyDefinitionObject object for class2
					PropertyDefinitionObject pd2 = (PropertyDefinitionObject)pt2.createClassProperty();
					pd2.set_RequiredClassId(cs1.get_Id());
					pd2.set_ReflectivePropertyId(pt1.get_Id());

					if(dependency.equals("1")) //target, source
						pd2.set_DeletionAction(DeletionAction.CASCADE);
					if(dependency.equals("3")) //target, source
						pd2.set_DeletionAction(DeletionAction.PREVENT);	
					// targetAccess is applied only when it parses as a positive integer.
					// association 0 puts it on pd2, and any other association value puts it on
					// pd1. Example: targetAccess 3 with association 0 sets pd2's target access to
					// 3. A non-numeric value is dropped by the NumberFormatException catch, and
					// neither property gets a target access.
					try{
						Integer ta = Integer.parseInt(targetAccess);
						if(association.equals("0")){
							if(ta.intValue() > 0)
								pd2.set_TargetAccessRequired(ta);
						}else{
							if(ta.intValue() > 0)
								pd1.set_TargetAccessRequired(ta);
						}
					}
					catch (NumberFormatException e){
					}
					pdl2.add(pd2);
					ub.add(cs2, null);

					ub.updateBatch();
				}else{
					//class1 and class2 are the same
					PropertyDefinitionList pdl1 = cs1.get_PropertyDefinitions();
					PropertyTemplate pt1 = Factory.PropertyTemplate.fetchInstance(os,
							new Id(ptId1), null);
					PropertyTemplate pt2 = Factory.PropertyTemplate.fetchInstance(os,
							new Id(ptId2), null);

					// create PropertyDefinitionObject object for class1
					PropertyDefinitionObject pd1 = (PropertyDefinitionObject)pt1.createClassProperty();
					pd1.set_RequiredClassId(cs1.get_Id());
					pd1.set_ReflectivePropertyId(pt2.get_Id());

					if(dependency.equals("2")) //source, target 
						pd1.set_DeletionAction(DeletionAction.CASCADE);
					if(dependency.equals("4")) //source, target 
						pd1.set_DeletionAction(DeletionAction.PREVENT);	    		
					pdl1.add(pd1);	    		 
					// create PropertyDefinitionObject object for class1
					PropertyDefinitionObject pd2 = (PropertyDefinitionObject)pt2.createClassProperty();
					pd2.set_RequiredClassId(cs1.get_Id());
					pd2.set_ReflectivePropertyId(pt1.get_Id());

					if(dependency.equals("1")) //target, source
						pd2.set_DeletionAction(DeletionAction.CASCADE);
					if(dependency.equals("3")) //target, source
						pd2.set_DeletionAction(DeletionAction.PREVENT);		  		  		

					try{
						Integer ta = Integer.parseInt(targetAccess);
						if(association.equals("0")){
							if(ta.intValue() > 0)
								pd2.set_TargetAccessRequired(ta);
						}else{
							if(ta.intValue() > 0)
								pd1.set_TargetAccessRequired(ta);
						}
					}
					catch (NumberFormatException e){
					}	    		  		
					pdl1.add(pd2);	    		  		
					ub.add(cs1, null);
					ub.updateBatch();
				}

				ret.put("data", "success");
				ret.serialize(response.getWriter());
			}catch(Exception e){
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
			}
		}    //delete association
		else if ("deleteAssociation".equals(method)) {
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				String osId = (String) jsonArgs.get("objectStoreId");
				String objectId = (String)jsonArgs.get("objectId");
				// objectId is a class definition id. The branch removes, from each related class,
				// the object properties that point back to this class, and leaves this class's own
				// property list untouched.
				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
				ClassDefinition cs = Factory.ClassDefinition.fetchInstance(os, new Id(objectId), null);
				// ppc is the index of the last protected property, so the daa > ppc test lets
				// through only the entries after the protected ones. Example: with 5 protected
				// properties, ppc is 4 and the first entry examined is at index 5.
				int ppc = cs.get_ProtectedPropertyCount().intValue() - 1;
				PropertyDefinitionList pds = cs.get_PropertyDefinitions();
				int daa = 0;
				Iterator<PropertyDefinition> pdsIt = pds.iterator();
				PropertyDefinition pd = null;
				PropertyDefinitionObject pdo = null;    
				DeletionAction da = null;
				while (pdsIt.hasNext()) {                
					pd = pdsIt.next();
					// Only entries with data type value 7, which are cast to
					// PropertyDefinitionObject, and which have a deletion action are treated as
					// association ends. The required class of such an entry names the related
					// class.
					if (daa > ppc && pd.get_DataType().getValue() == 7) {
						pdo = (PropertyDefinitionObject)pd;
						pdo.get_ReflectivePropertyId();
						da = pdo.get_DeletionAction();
						if (da != null) {
							pdo.get_ReflectivePropertyId();
							Id rci = pdo.get_RequiredClassId();
							Id userClassId = Constants.Class_User;    
							Id groupClassId = Constants.Class_Group;    
							Id spClassId = Constants.Class_SecurityPrincipal;    
							if (rci.equals(userClassId) || rci.equals(groupClassId) || rci.equals(spClassId)) {
								// Skip the system defined association
								continue;
							}
							// The related class is scanned the same way, with its own protected
							// count. Its entries are matched by comparing their required class id
							// with this class's id as strings, ignoring case.
							ClassDefinition cs1 = Factory.ClassDefinition.fetchInstance(os, rci, null);
							int ppc1 = cs1.get_ProtectedPropertyCount().intValue() - 1;
							int dab = 0;
							PropertyDefinitionList pds1 = cs1.get_PropertyDefinitions();
							Iterator<PropertyDefinition> pds1It = pds1.iterator();
							boolean cs1Changed = false;
							PropertyDefinition pd1 = null;
							PropertyDefinitionObject pdo1 = null;
							while (pds1It.hasNext()) {                                
								pd1 = pds1It.next();
								if (dab > ppc1 && pd1.get_DataType().getValue() == 7) {
									pdo1 = (PropertyDefinitionObject)pd1;
									// remove the object properties of the related class that point back to this class
									if (null != pdo1.get_RequiredClassId()
											&& pdo1.get_RequiredClassId().toString().equalsIgnoreCase(cs.get_Id().toString())){
										// Removing through the iterator edits the related class's
										// list in place. The related class is saved only when
										// something was removed, and this happens once for each
										// association end that leads to it.
										pds1It.remove();
										cs1Changed = true;
									}
								}
								dab ++;
							}
							if (cs1Changed) {
								cs1.save(RefreshMode.REFRESH);
							}
						}
					}
					daa ++;
				}
				ret.put("data", "success");
				ret.serialize(response.getWriter());
			}catch(Exception e){
				ExceptionSerializer se = new ExceptionSerializer();
				se.setThrowabe(e);
				JSONObject j = se.toJson(null, e);
				j.serialize(response.getWriter());
			}
		} else  if ("createClassProperty".equals(method)) {
			try{
				Object o = null;
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();			
				// The datatype string picks the expected definition type: 1 Binary, 2 Boolean, 3
				// DateTime, 4 Float64, 5 Id, 6 Integer32, 7 Object and 8 String. Each cast checks
				// that createClassProperty returned that type. Any other code leaves o null.
				String osId = (String) jsonArgs.get("objectStoreId");
				String ptId = (String) jsonArgs.get("ptId");
				String ptDataType = (String)jsonArgs.get("datatype");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);

				PropertyTemplate pt = Factory.PropertyTemplate.fetchInstance(os,
						new Id(ptId), null);

				if (ptDataType.equalsIgnoreCase("1"))
					o = (PropertyDefinitionBinary) pt.createClassProperty();				
				else if (ptDataType.equalsIgnoreCase("2"))
					o = (PropertyDefinitionBoolean) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("3"))
					o = (PropertyDefinitionDateTime) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("4"))
					o = (PropertyDefinitionFloat64) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("5"))
					o = (PropertyDefinitionId) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("6"))
					o = (PropertyDefinitionInteger32) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("7"))
					o = (PropertyDefinitionObject) pt.createClassProperty();
				else if (ptDataType.equalsIgnoreCase("8"))
					o = (PropertyDefinitionString) pt.createClassProperty();

				// The new property definition is never saved or attached to a class. It is only
				// converted to JSON by GetEngineObjectAsJson and returned under pd.
				com.ibm.json.java.JSONObject obj = GetEngineObjectAsJson((EngineObject)o);

				ret.put("pd", obj);
				ret.serialize(response.getWriter());
			}catch(Exception e){			
				throw new RuntimeException(e);
			}		
		} else if ("saveBackgroundSearch".equals(method)) {
			JSONObject jsonArgs = (JSONObject) args;
			String osId = (String) jsonArgs.get("objectStoreId");
			ObjectStore os = Factory.ObjectStore.fetchInstance(this.getDomain(),new Id(osId), null);
			
			String bs_operation = (String) jsonArgs.get("bs_operation");
			String bs_classId = (String) jsonArgs.get("bs_classId");
			// These reads and the two Integer.parseInt calls run before the try. A missing or
			// non-numeric bs_usn or asr_usn therefore propagates out of execute instead of
			// becoming a hasError reply.
			int bs_usn = Integer.parseInt((String) jsonArgs.get("bs_usn"));

			String bs_symbolicName = (String) jsonArgs.get("bs_symbolicName");
			String bs_displayName = (String) jsonArgs.get("bs_displayName");

			String bs_descriptiveText = (String) jsonArgs.get("bs_descriptiveText");				
			String bs_searchExpression = (String) jsonArgs.get("bs_searchExpression");
			JSONArray bs_queryParameters = (JSONArray) jsonArgs.get("bs_queryParameters");
			String bs_enableSearchAcrossObjectStore = (String) jsonArgs.get("bs_enableSearchAcrossObjectStore");					
			String bs_allowStringTruncation = (String) jsonArgs.get("bs_allowStringTruncation");					
			String bs_orderByGroupedProperties = (String) jsonArgs.get("bs_orderByGroupedProperties");				
			String bs_generatecsv = (String) jsonArgs.get("bs_generatecsv");

			String asr_operation = (String) jsonArgs.get("asr_operation");					
			String asr_classId = (String) jsonArgs.get("asr_classId");				
			int asr_usn = Integer.parseInt((String) jsonArgs.get("asr_usn"));

			String asr_symbolicName = (String) jsonArgs.get("asr_symbolicName");
			String asr_displayName = (String) jsonArgs.get("asr_displayName");

			String asr_descriptiveText = (String) jsonArgs.get("asr_descriptiveText");				
			JSONArray as_resultProperties = (JSONArray) jsonArgs.get("asr_resultProperties");

			// The branch saves a background search class and its search result class together. The
			// result class is created or checked first, then the search class; query parameters
			// become search class properties and result properties become result class properties.
			// A single UpdatingBatch then saves the new templates and both classes.
			JSONObject ret = new JSONObject();
			JSONArray exceptions = new JSONArray();

			ClassDefinition asrClassDef = null;
			Id asrClassId = null;

			try {
				UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(getDomain(), RefreshMode.REFRESH);

				ClassDefinition parentAsrClassDef = Factory.ClassDefinition.fetchInstance(os, "CmAbstractSearchResult", null);

				// Saving search result class
				if (asr_operation.equalsIgnoreCase("create")) {
					// The result class id is generated here, so the search class's SearchResults
					// property can require it while neither class exists on the server yet.
					asrClassId = Id.createId();

					asrClassDef = parentAsrClassDef.createSubclass(asrClassId);

					LocalizedString locDisplayName = getLocalizedString(asr_displayName);
					asrClassDef.set_DisplayNames(Factory.LocalizedString.createList());
					asrClassDef.get_DisplayNames().add(locDisplayName);					

					asrClassDef.set_SymbolicName(asr_symbolicName);

					if (asr_descriptiveText != null && !"".equals(asr_descriptiveText.trim())) {
						LocalizedString locDescriptiveText = getLocalizedString(asr_descriptiveText);
						asrClassDef.set_DescriptiveTexts(Factory.LocalizedString.createList());
						asrClassDef.get_DescriptiveTexts().add(locDescriptiveText);
					}

				} else {
					asrClassDef = Factory.ClassDefinition.fetchInstance(os, new Id(asr_classId), null);
					asrClassId = asrClassDef.get_Id();
					int asr_usncs = asrClassDef.getUpdateSequenceNumber();

					// The update sequence number sent by the client must equal the server's
					// current one. Any difference means the class was saved again after the client
					// read it, and the whole save stops with this message before anything is
					// written.
					if (asr_usn != asr_usncs) {
						throw new RuntimeException("Search result class has been updated since "
								+ "it was last retrieved and your changes cannot be saved. To make update, "
								+ "you will need to refresh and retry the operation.");
					}
				}

				// Saving background search class
				ConcurrentMap<String,PropertyTemplate> ptCreated = new ConcurrentHashMap<String, PropertyTemplate>();
				ConcurrentMap<String,String> bsPTs = new ConcurrentHashMap<String, String>();
				ConcurrentMap<String,String> bsPTsSaved = new ConcurrentHashMap<String, String>();

				ClassDefinition bsClassDef = null;
				
				if (bs_operation.equalsIgnoreCase("create")) {
					//bs_generatecsv e.g. bs_generatecsv = 'true'
					if ((bs_generatecsv != null) && !((bs_generatecsv != null) && ("false".equals(bs_generatecsv)))) {
						ClassDefinition bsParentClassDef = Factory.ClassDefinition.fetchInstance(os, "CmRptReportingBase", null);
						bsClassDef = bsParentClassDef.createSubclass();
					}else{
						ClassDefinition bsParentClassDef = Factory.ClassDefinition.fetchInstance(os, "CmBackgroundSearch", null);
						bsClassDef = bsParentClassDef.createSubclass();
					}

					LocalizedString locDisplayName = getLocalizedString(bs_displayName);
					bsClassDef.set_DisplayNames(Factory.LocalizedString.createList());
					bsClassDef.get_DisplayNames().add(locDisplayName);					

					bsClassDef.set_SymbolicName(bs_symbolicName);

					if (bs_descriptiveText != null && !"".equals(bs_descriptiveText.trim())) {
						LocalizedString locDescriptiveText = getLocalizedString(bs_descriptiveText);
						bsClassDef.set_DescriptiveTexts(Factory.LocalizedString.createList());
						bsClassDef.get_DescriptiveTexts().add(locDescriptiveText);
					}

					// The search class's SearchResults property is narrowed to require the result
					// class, using the id fixed above even when that class is still new.
					PropertyDefinitionObject pdo = (PropertyDefinitionObject)getClassProperty(bsClassDef, Constants.Prop_SearchResults);
					pdo.set_RequiredClassId(asrClassId);
				} else {
					bsClassDef = Factory.ClassDefinition.fetchInstance(os, new Id(bs_classId), null);
					int bs_usncs = bsClassDef.getUpdateSequenceNumber();

					if (bs_usn != bs_usncs) {
						throw new RuntimeException("Background Search class has been updated since "
								+ "it was last retrieved and your changes cannot be saved. To make update, "
								+ "you will need to refresh and retry the operation.");
					}
				}

				// Settability is first removed from the cached properties and then put back as a
				// raw integer, so the new value replaces the cached one. Any string other than
				// true or false leaves the property untouched.
				if (bs_enableSearchAcrossObjectStore.equalsIgnoreCase("false")) {
					PropertyDefinitionObject pdso = (PropertyDefinitionObject)getClassProperty(bsClassDef, Constants.Prop_SearchObjectStore);
					pdso.getProperties().removeFromCache("Settability");
					pdso.getProperties().putValue("Settability", 3);
				} else if (bs_enableSearchAcrossObjectStore.equalsIgnoreCase("true")){
					PropertyDefinitionObject pdso = (PropertyDefinitionObject)getClassProperty(bsClassDef, Constants.Prop_SearchObjectStore);
					pdso.getProperties().removeFromCache("Settability");
					pdso.getProperties().putValue("Settability", 2);
				}

				// Only true or false, in any case, changes these two boolean defaults. Any other
				// value keeps the inherited default.
				if (bs_allowStringTruncation.equalsIgnoreCase("true")) {
					PropertyDefinitionBoolean pdat = (PropertyDefinitionBoolean)getClassProperty(bsClassDef, Constants.Prop_AllowStringTruncation);
					pdat.set_PropertyDefaultBoolean(Boolean.TRUE);
				} else if (bs_allowStringTruncation.equalsIgnoreCase("false")) {
					PropertyDefinitionBoolean pdat = (PropertyDefinitionBoolean)getClassProperty(bsClassDef, Constants.Prop_AllowStringTruncation);
					pdat.set_PropertyDefaultBoolean(Boolean.FALSE);
				}
				if (bs_orderByGroupedProperties.equalsIgnoreCase("false")) {
					PropertyDefinitionBoolean pdop = (PropertyDefinitionBoolean)getClassProperty(bsClassDef, Constants.Prop_OrderByGroupedProperties);
					pdop.set_PropertyDefaultBoolean(Boolean.FALSE);
				} else if (bs_orderByGroupedProperties.equalsIgnoreCase("true")) {
					PropertyDefinitionBoolean pdop = (PropertyDefinitionBoolean)getClassProperty(bsClassDef, Constants.Prop_OrderByGroupedProperties);
					pdop.set_PropertyDefaultBoolean(Boolean.TRUE);
				}
				

				// Only the exact strings true and false change the CmRptGenerateCSV default.
				// getPropertyDefinition may return null, and then nothing is set.
				if ((bs_generatecsv != null) && "true".equals(bs_generatecsv)) {
					PropertyDefinitionBoolean pdcsv = (PropertyDefinitionBoolean) getPropertyDefinition(bsClassDef, "CmRptGenerateCSV", "2", "0");
					if (pdcsv != null) {
						pdcsv.set_PropertyDefaultBoolean(Boolean.TRUE);
					}
				} else if ((bs_generatecsv != null) && "false".equals(bs_generatecsv)){
					PropertyDefinitionBoolean pdcsv = (PropertyDefinitionBoolean) getPropertyDefinition(bsClassDef, "CmRptGenerateCSV", "2", "0");
					if (pdcsv != null) {
						pdcsv.set_PropertyDefaultBoolean(Boolean.FALSE);
					}
				}

				// The search expression becomes the default value of the SearchExpression
				// property, on both create and update.
				PropertyDefinitionString pd = (PropertyDefinitionString)getClassProperty(bsClassDef, Constants.Prop_SearchExpression);
				pd.set_PropertyDefaultString(bs_searchExpression);

				// Existing custom properties are loaded only on update. On create bsPTs stays
				// empty, so hasClassPD is always false.
				if(!bs_operation.equalsIgnoreCase("create")){
					getCmBsClassProperties(bsClassDef, bsPTs);
				}


				for (Iterator<JSONObject> it2 = bs_queryParameters.iterator(); it2.hasNext();) {
					PropertyTemplate pt = null;
					
					JSONObject  jobj = (JSONObject)it2.next();

					String qp_displayname = (String)jobj.get("displayName");
					String qp_symbolicname = (String)jobj.get("symbolicname");
					// isNew must be present as a JSON boolean because the cast unboxes it. An
					// empty deletionAction leaves qp_deletionActionInt at 0.
					boolean qp_isNew = (Boolean) jobj.get("isNew");
					String qp_descriptiveText = (String)jobj.get("descriptiveText");
					String qp_datatype = (String)jobj.get("datatype");
					String qp_cardinality = (String)jobj.get("cardinality");
					String qp_primaryId = (String)jobj.get("primaryId");
					String qp_requiredClassId = (String)jobj.get("requiredClassId");
					String qp_reflectivePropertyId = (String)jobj.get("reflectivePropertyId");
					String qp_allowsForeignObject = (String)jobj.get("allowsForeignObject");
					String qp_deletionActionStr = (String)jobj.get("deletionAction");
					String qp_persistence = (String) jobj.get("persistence");
					String qp_usesLongColumn = (String) jobj.get("usesLongColumn");
					String qp_settability = (String) jobj.get("settability");
					String qp_securityproxy = (String) jobj.get("securityproxy");
					String qp_markingset = (String) jobj.get("markingset");
					String qp_choicelist = (String) jobj.get("choicelist");
					int qp_deletionActionInt = 0;
					if (!"".equals(qp_deletionActionStr)) {                        
						qp_deletionActionInt = Integer.parseInt(qp_deletionActionStr);
					}                      
					String qp_maxStringLength = (String)jobj.get("maxStringLength");

					// hasClassPD is true when the class already has a custom property with this
					// name in any letter case. Such parameters are not added or changed; they are
					// only recorded as kept.
					boolean hasClassPD = bsPTs.get(qp_symbolicname.toUpperCase()) != null;
					// save the symbolic name to show that this property is updated, other wise will be deleted if no longer part of the form
					bsPTsSaved.put(qp_symbolicname.toUpperCase(), qp_symbolicname.toUpperCase());

					// There are three cases. An existing template that is not yet on the class is
					// attached, a new template is built and attached, and a property already on
					// the class is left as it is.
					if (!qp_isNew && !hasClassPD) {					

						// Without a primaryId the template is looked up by symbolic name, with
						// single quotes doubled inside the query literal. If several templates
						// match, the last one returned wins. If none match, pt stays null.
						if(pt == null && "".equals(qp_primaryId.trim())){
							SearchSQL sql = new SearchSQL("SELECT This, DisplayName, Id FROM PropertyTemplate" + 
									" WHERE SymbolicName = '" + qp_symbolicname.replace("'", "''") +"'");
							SearchScope scope = new SearchScope(os);
							IndependentObjectSet set = scope.fetchObjects(sql, null, null, false);
							Iterator it = set.iterator();    		         
							while(it.hasNext()){
								pt = (PropertyTemplate)it.next();     
								qp_primaryId = pt.get_Id().toString();
							}
						}          	          	    		
						else if (pt == null && !"".equals(qp_primaryId.trim())){
							pt = Factory.PropertyTemplate.fetchInstance(os, new Id(qp_primaryId), null);    		  
						}

						// Query parameters attached from an existing template are always made
						// required and settable only on create, whatever the template says. String
						// parameters are also marked as not being the name property.
						Object propertyDefinition = getPropertyDefinition(pt, qp_datatype);
						if (qp_datatype.equalsIgnoreCase("7")){
							PropertyDefinitionObject pd2o = (PropertyDefinitionObject)propertyDefinition;
							pd2o.set_RequiredClassId(new Id(qp_requiredClassId));
							if (!"".equals(qp_reflectivePropertyId.trim())) {
								pd2o.set_ReflectivePropertyId(new Id(qp_reflectivePropertyId));
							}

							if (qp_deletionActionStr != null) {                        
								pd2o.set_DeletionAction(DeletionAction.getInstanceFromInt(qp_deletionActionInt));
							}

							propertyDefinition = pd2o;

						}else if(qp_datatype.equalsIgnoreCase("8")) {
							PropertyDefinitionString pd2s = (PropertyDefinitionString)propertyDefinition;
							pd2s.set_IsNameProperty(new Boolean(false));

							propertyDefinition = pd2s;
						}
						((PropertyDefinition)propertyDefinition).set_IsValueRequired(true);
						((PropertyDefinition)propertyDefinition).set_Settability(PropertySettability.SETTABLE_ONLY_ON_CREATE);
						bsClassDef.get_PropertyDefinitions().add(propertyDefinition);
						 

					} else if (qp_isNew && !hasClassPD) {					
						// getPropertyTemplate creates a template of the requested type, and its
						// settings are then taken from the JSON. The template is queued in the
						// batch before the classes, which are added only at the end of the try. It
						// is also remembered in ptCreated for the result property loop.
						Object propertyTemplate = getPropertyTemplate(os, qp_datatype, qp_allowsForeignObject, qp_securityproxy);

						if(qp_datatype.equalsIgnoreCase("8")) {                
							PropertyTemplateString pt3s = (PropertyTemplateString)propertyTemplate;
							// maxStringLength must parse as an integer for string templates.
							// usesLongColumn is applied only when it is exactly true after
							// trimming.
							pt3s.set_MaximumLengthString(Integer.parseInt(qp_maxStringLength));
							((PropertyTemplate)propertyTemplate).set_IsNameProperty(new Boolean(false));
							if("true".equals(qp_usesLongColumn.trim()))
								pt3s.set_UsesLongColumn(true);

							if(!"".equals(qp_markingset)){
								MarkingSet ms = Factory.MarkingSet.fetchInstance(this.getDomain(), new Id(qp_markingset), null);
								pt3s.set_MarkingSet(ms);
							}
							propertyTemplate = pt3s;
						}

						if(!"".equals(qp_choicelist)){
							ChoiceList cl = Factory.ChoiceList.fetchInstance(os, new Id(qp_choicelist), null);
							((PropertyTemplate)propertyTemplate).set_ChoiceList(cl);
						}

						((PropertyTemplate)propertyTemplate).set_SymbolicName(qp_symbolicname);
						((PropertyTemplate)propertyTemplate).set_Cardinality(qp_cardinality.equalsIgnoreCase("0")?Cardinality.SINGLE:Cardinality.LIST);
						// Persistence and settability are applied only when given. They arrive as
						// integer codes and are converted with getInstanceFromInt.
						if(!"".equals(qp_persistence)){
							((PropertyTemplate)propertyTemplate).set_PersistenceType(PropertyPersistence.getInstanceFromInt((Integer.parseInt(qp_persistence))));
						}
						if(!"".equals(qp_settability)){
							((PropertyTemplate)propertyTemplate).set_Settability(PropertySettability.getInstanceFromInt((Integer.parseInt(qp_settability))));
						}

						LocalizedString locDN = getLocalizedString(qp_displayname);
						((PropertyTemplate)propertyTemplate).set_DisplayNames(Factory.LocalizedString.createList());
						((PropertyTemplate)propertyTemplate).get_DisplayNames().add(locDN);


						if (qp_descriptiveText != null && !"".equals(qp_descriptiveText.trim())) {
							LocalizedString locDT = getLocalizedString(qp_descriptiveText);
							((PropertyTemplate)propertyTemplate).set_DescriptiveTexts(Factory.LocalizedString.createList());
							((PropertyTemplate)propertyTemplate).get_DescriptiveTexts().add(locDT);
						}

						ub.add((IndependentlyPersistableObject) propertyTemplate, null);
						ptCreated.put(qp_symbolicname, (PropertyTemplate)propertyTemplate);


						Object propertyDefinition = getPropertyDefinition((PropertyTemplate)propertyTemplate, qp_datatype);
						if (qp_datatype.equalsIgnoreCase("7")){
							PropertyDefinitionObject pd3o = (PropertyDefinitionObject)propertyDefinition;
							pd3o.set_RequiredClassId(new Id(qp_requiredClassId));
							if(!"".equals(qp_reflectivePropertyId.trim())){
								pd3o.set_ReflectivePropertyId(new Id(qp_reflectivePropertyId));
							}
							if (qp_deletionActionStr != null) {
								pd3o.set_DeletionAction(DeletionAction.getInstanceFromInt(qp_deletionActionInt));
							}
							propertyDefinition = pd3o;
						}

						((PropertyDefinition)propertyDefinition).set_IsValueRequired(true);

						bsClassDef.get_PropertyDefinitions().add(propertyDefinition);
					}
				}
				// On update, custom properties whose names were not in this request are removed by
				// deletePDCustomProperties. On create there is nothing to remove.
				if(!bs_operation.equalsIgnoreCase("create")){
					deletePDCustomProperties(bsClassDef, bsPTsSaved);
				}

				// Result properties go onto the result class. Unlike query parameters, they are
				// not forced to be required or settable only on create.
				for (Iterator<JSONObject> it1 = as_resultProperties.iterator(); it1.hasNext();) {
					PropertyDefinition foundPD = null;
					JSONObject jobj = (JSONObject)it1.next();
					String rp_symbolicname = (String)jobj.get("symbolicname");
					String rp_displayname = (String)jobj.get("displayName");
					boolean rp_isNew = (Boolean) jobj.get("isNew");
					String rp_descriptiveText = (String)jobj.get("descriptiveText");
					String rp_datatype = (String)jobj.get("datatype");
					String rp_cardinality = (String)jobj.get("cardinality");
					String rp_primaryId = (String)jobj.get("primaryId");
					String rp_requiredClassId = (String)jobj.get("requiredClassId");
					String rp_reflectivePropertyId = (String)jobj.get("reflectivePropertyId");
					String rp_allowsForeignObject = (String)jobj.get("allowsForeignObject");
					String rp_deletionActionStr = (String)jobj.get("deletionAction");
					String rp_persistence = (String) jobj.get("persistence");
					String rp_usesLongColumn = (String) jobj.get("usesLongColumn");
					String rp_settability = (String) jobj.get("settability");
					String rp_securityproxy = (String) jobj.get("securityproxy");
					String rp_markingset = (String) jobj.get("markingset");
					String rp_choicelist = (String) jobj.get("choicelist");
					int rp_deletionActionInt = 0;
					if (!"".equals(rp_deletionActionStr)) {                        
						rp_deletionActionInt = Integer.parseInt(rp_deletionActionStr);
					}                      
					String rp_maxStringLength = (String)jobj.get("maxStringLength");

					// With a primaryId, the property is first looked up on the result class by id.
					// A non-null foundPD means it is already there and nothing is added.
					if(!"".equals(rp_primaryId.trim())){
						foundPD = getClassProperty(asrClassDef, new Id(rp_primaryId));
					}

					if (!rp_isNew) {    	    			
						PropertyTemplate pt = null;

						// A template created for a query parameter in this request is reused by
						// exact symbolic name. A result property with the same name then skips
						// both the query and the fetch.
						pt = ptCreated.get(rp_symbolicname);

						if(pt == null && "".equals(rp_primaryId.trim())){
							SearchSQL sql = new SearchSQL("SELECT This, DisplayName, Id FROM PropertyTemplate" + 
									" WHERE SymbolicName = '" + rp_symbolicname.replace("'", "''") +"'");
							SearchScope scope = new SearchScope(os);
							IndependentObjectSet set = scope.fetchObjects(sql, null, null, false);
							Iterator it = set.iterator();    		         
							while(it.hasNext()){
								pt = (PropertyTemplate)it.next();     
								rp_primaryId = pt.get_Id().toString();
							}
						}          	          	    		
						else if (pt == null && !"".equals(rp_primaryId.trim())){
							pt = Factory.PropertyTemplate.fetchInstance(os, new Id(rp_primaryId), null);    		  
						}

						Object propertyDefinition = getPropertyDefinition(pt, rp_datatype);
						if (rp_datatype.equalsIgnoreCase("7")){
							PropertyDefinitionObject pd1o = (PropertyDefinitionObject)propertyDefinition;
							if (!"".equals( rp_requiredClassId.trim())){
								pd1o.set_RequiredClassId(new Id(rp_requiredClassId));
							}
							if (!"".equals(rp_reflectivePropertyId.trim())) {
								pd1o.set_ReflectivePropertyId(new Id(rp_reflectivePropertyId));
							}
							if (rp_deletionActionStr != null) {
								pd1o.set_DeletionAction(DeletionAction.getInstanceFromInt(rp_deletionActionInt));
							}
							propertyDefinition = pd1o;

						}    	                		

						// When the id lookup found nothing, getPropertyDefinition searches by
						// symbolic name, data type and cardinality. The definition is added only
						// if both searches fail, which keeps a result property from being listed
						// twice.
						if (foundPD == null) {
							foundPD = getPropertyDefinition(asrClassDef, rp_symbolicname, rp_datatype, rp_cardinality);
						}
						
						if (foundPD == null)
							asrClassDef.get_PropertyDefinitions().add(propertyDefinition);
					} else if (rp_isNew) {

						// New result templates are built just like new query parameter templates,
						// but they are not recorded in ptCreated and string templates keep their
						// name property setting.
						Object propertyTemplate = getPropertyTemplate(os, rp_datatype, rp_allowsForeignObject, rp_securityproxy);

						if(rp_datatype.equalsIgnoreCase("8")) {                
							PropertyTemplateString pt8s = (PropertyTemplateString)propertyTemplate;
							pt8s.set_MaximumLengthString(Integer.parseInt(rp_maxStringLength));	    				

							if("true".equals(rp_usesLongColumn.trim()))
								pt8s.set_UsesLongColumn(true);

							if(!"".equals(rp_markingset)){
								MarkingSet ms = Factory.MarkingSet.fetchInstance(this.getDomain(), new Id(rp_markingset), null);
								pt8s.set_MarkingSet(ms);
							}
							propertyTemplate = pt8s;
						}

						if(!"".equals(rp_choicelist)){
							ChoiceList cl = Factory.ChoiceList.fetchInstance(os, new Id(rp_choicelist), null);
							((PropertyTemplate)propertyTemplate).set_ChoiceList(cl);
						}

						((PropertyTemplate)propertyTemplate).set_SymbolicName(rp_symbolicname);
						((PropertyTemplate)propertyTemplate).set_Cardinality(rp_cardinality.equalsIgnoreCase("0")?Cardinality.SINGLE:Cardinality.LIST);
						if(!"".equals(rp_persistence)){
							((PropertyTemplate)propertyTemplate).set_PersistenceType(PropertyPersistence.getInstanceFromInt((Integer.parseInt(rp_persistence))));
						}
						if(!"".equals(rp_settability)){
							((PropertyTemplate)propertyTemplate).set_Settability(PropertySettability.getInstanceFromInt((Integer.parseInt(rp_settability))));
						}

						LocalizedString locDN = getLocalizedString(rp_displayname);
						((PropertyTemplate)propertyTemplate).set_DisplayNames(Factory.LocalizedString.createList());
						((PropertyTemplate)propertyTemplate).get_DisplayNames().add(locDN);


						if (rp_descriptiveText != null && !"".equals(rp_descriptiveText.trim())) {
							LocalizedString locDT = getLocalizedString(rp_descriptiveText);
							((PropertyTemplate)propertyTemplate).set_DescriptiveTexts(Factory.LocalizedString.createList());
							((PropertyTemplate)propertyTemplate).get_DescriptiveTexts().add(locDT);
						}

						ub.add((IndependentlyPersistableObject) propertyTemplate, null);

						Object propertyDefinition = getPropertyDefinition((PropertyTemplate)propertyTemplate, rp_datatype);
						if (rp_datatype.equalsIgnoreCase("7")){
							PropertyDefinitionObject pd8o = (PropertyDefinitionObject)propertyDefinition;
							if (!"".equals(rp_requiredClassId.trim())){
								pd8o.set_RequiredClassId(new Id(rp_requiredClassId));
							}
							if(!"".equals(rp_reflectivePropertyId.trim())){
								pd8o.set_ReflectivePropertyId(new Id(rp_reflectivePropertyId));
							}
							if (rp_deletionActionStr != null) {
								pd8o.set_DeletionAction(DeletionAction.getInstanceFromInt(rp_deletionActionInt));
							}

							propertyDefinition = pd8o;

						}  

						 
						if (foundPD == null)
							asrClassDef.get_PropertyDefinitions().add(propertyDefinition);
					}
				}

				// Both classes are added after every template, and updateBatch sends everything as
				// one batch. A failure anywhere lands in the catch below.
				ub.add(asrClassDef, null);
				ub.add(bsClassDef, null);

				ub.updateBatch();

			}catch(Exception e){

				// Only the exception message is reported, inside the errorData array under
				// hasError. A null message adds a null entry.
				String err = e.getMessage();                
				exceptions.add(err);				
			}
			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}

			ret.put("data", "success");
			ret.serialize(response.getWriter());    

		} else if ("saveIndexDefinitionList".equals(method)) {
			JSONArray exceptions = new JSONArray();

			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				JSONArray addUpdateList= (JSONArray)jsonArgs.get("addUpdateList");
				JSONArray deleteIdList = (JSONArray)jsonArgs.get("deleteIdList");
				String osId = (String) jsonArgs.get("objectStoreId");
				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);


				String objectId = (String) jsonArgs.get("objectId");
				int usn = Integer.parseInt((String) jsonArgs.get("USN"));
				TableDefinition td = Factory.TableDefinition.fetchInstance(os, new Id(objectId), null);
				int usncs = td.getUpdateSequenceNumber();

				// The table definition's update sequence number must match the one the client
				// read, or nothing is changed.
				if (usn != usncs){
					throw new RuntimeException("This class has been updated since "
							+ "it was last retrieved and your changes cannot be saved. To make update, "
							+ "you will need to refresh and retry the operation.");

				}

				//delete existing index(es) first
				CmIndexDefinitionList existingidl = td.get_IndexDefinitions();

				// The requested ids become Id objects so that indexOf can match them, using Id
				// equality, against each existing index's id. Indexes whose ids are not listed
				// stay.
				List delIdList = new ArrayList();
				for (int i = 0; i<deleteIdList.size(); i++){
					JSONObject item = (JSONObject) deleteIdList.get(i);
					String idString = (String) item.get("id");
					delIdList.add(new Id(idString));
				}

				// Matches are collected first and removed with a single removeAll, so the loop
				// over existingidl never sees its positions shift.
				Collection idldc = new ArrayList();     
				CmIndexDefinition ei = null;
				for (int i=0; i < existingidl.size(); i ++) {
					ei = (CmIndexDefinition) existingidl.get(i);
					int ndx = delIdList.indexOf(ei.get_Id());
					if (ndx >= 0 )                
						idldc.add(ei);
				}

				if (idldc.size() > 0 )
					existingidl.removeAll(idldc);

				//add or update indexes then    		
				for (int i = 0; i<addUpdateList.size(); i++){
					JSONObject item = (JSONObject) addUpdateList.get(i);    			
					JSONObject obj = (JSONObject) item.get("obj");    			
					String status = (String)item.get("status");    			

					CmIndexDefinition idNew = getIndexDefinitionFromJson(obj);

					if (status.equals("N") || status.equals("U") ){
						existingidl.add(idNew);    
					}}

				// The deletions and additions are saved together by this one save of the table
				// definition.
				td.save(RefreshMode.REFRESH);

				ret.put("data", "success");
				ret.serialize(response.getWriter());

			}catch(Exception e){
				String err = e.getMessage();                
				exceptions.add(err);				
			}

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}

		}else	if ("addDirectoryConfiguration".equals(method)) {            
			JSONObject jsonArgs = (JSONObject) args;
			JSONObject ret = new JSONObject();

			JSONObject dcJson = (JSONObject) jsonArgs.get("dc");
			String dcType = (String)jsonArgs.get("dcType");            

			JSONArray exceptions = new JSONArray();

			try{
				Domain domain = getDomain();

				// dcType tells getDirectoryConfigurationFromJson which kind of configuration to
				// build. The result is appended to the domain's list and stored when the domain is
				// saved.
				Object dcObj = getDirectoryConfigurationFromJson(dcType, dcJson);	

				DependentObjectList dcl = domain.get_DirectoryConfigurations();            

				dcl.add(dcObj);

				domain.save(RefreshMode.REFRESH);

			}catch(Exception e){
				String err = e.getMessage();				
				exceptions.add(err);
			}            

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}            

			ret.put("data", "success");
			ret.serialize(response.getWriter());    

		}else	if ("deleteDirectoryConfiguration".equals(method)) {            
			JSONObject jsonArgs = (JSONObject) args;
			JSONObject ret = new JSONObject();         

			// Each deleted entry is converted through getDirectoryConfigurationFromJson only to
			// learn its id. The domain's list is then scanned and the entries with those ids are
			// removed. The domain is saved only if something was removed, and the reply is
			// success: followed by the new update sequence number. When nothing was removed, usn
			// stays null and the reply is success:null.
			JSONArray deletedDCs = (JSONArray)jsonArgs.get("deletedDCs");

			JSONArray exceptions = new JSONArray();

			String usn = null;

			try{
				Domain domain = getDomain();            

				boolean isDCDeleted = false;            


				DirectoryConfigurationList dcl = domain.get_DirectoryConfigurations();

				Iterator<JSONObject> dit = deletedDCs.iterator();            
				Collection<DirectoryConfiguration> col = new ArrayList<DirectoryConfiguration>();
				// A map keyed by id acts as an id set, so each domain entry can be matched with a
				// single lookup.
				Map<Id, Id> deletedIds = new ConcurrentHashMap<Id, Id>();
				while (dit.hasNext()) {
					DirectoryConfiguration dc;

					JSONObject dcJson = dit.next();                

					if(dcJson != null) {
						dc = (DirectoryConfiguration)getDirectoryConfigurationFromJson("", dcJson);

						deletedIds.put(dc.get_Id(), dc.get_Id());
					}
				}

				DirectoryConfiguration dc;
				Iterator<DirectoryConfiguration> it = dcl.iterator();                                
				while (it.hasNext()) {
					dc = it.next();
					if(deletedIds.get(dc.get_Id()) != null)
						col.add(dc);
				}                

				isDCDeleted = dcl.removeAll(col);

				if (isDCDeleted) {
					domain.save(RefreshMode.REFRESH);
					usn = domain.getUpdateSequenceNumber().toString();
				}                

			}catch(Exception e){

				String err = e.getMessage();				
				exceptions.add(err);
			}            

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}            

			ret.put("data", "success:" + usn);
			ret.serialize(response.getWriter());    

		}    else	if ("saveLocalizedChoiceList".equals(method)) {
			JSONObject jsonArgs = (JSONObject) args;
			JSONObject ret = new JSONObject();
			JSONArray clist = (JSONArray)jsonArgs.get("clist");
			String osId = (String) jsonArgs.get("objectStoreId");
			ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
					new Id(osId), null);
			String objectId = (String) jsonArgs.get("objectId");
			ChoiceList cl = null;

			JSONArray exceptions = new JSONArray();

			try{
				// Each entry names its own choice list, so one request can touch several lists. A
				// list is fetched, changed by processChoiceList and saved once per entry. Entries
				// saved before a failure stay saved.
				for (Iterator<JSONObject> it = clist.iterator(); it.hasNext();) {    			
					JSONObject jobj = (JSONObject)it.next();

					String _clist = (String)jobj.get("_clist");
					String _choice = (String)jobj.get("_choice");
					String _locale = (String)jobj.get("_locale");
					String _value = (String)jobj.get("_value");

					cl = Factory.ChoiceList.fetchInstance(os, new Id(_clist), null);
					com.fentanix.api.collection.ChoiceList cvlist = cl.get_ChoiceValues();

					processChoiceList(cvlist, _choice, _locale, _value);
					cl.save(RefreshMode.REFRESH);

				}
			}catch(Exception e){

				String err = e.getMessage();				
				exceptions.add(err);
			}    		

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}    

			ret.put("data", "success");
			ret.serialize(response.getWriter());    
		}	else if ("savePropertyDefinition".equals(method)) {
			JSONArray exceptions = new JSONArray();

			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				JSONArray pdList= (JSONArray)jsonArgs.get("pdlist");
				JSONArray cdList= (JSONArray)jsonArgs.get("cdlist");

				String osId = (String) jsonArgs.get("objectStoreId");
				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);

				String objectId = (String) jsonArgs.get("objectId");
				// The two flags are independent strings compared with equalsIgnoreCase. The
				// property definition part runs only when propertyDefinitionchanged is true, and
				// the column index part only when tableDefinitionchanged is true.
				String tdChanged = (String)jsonArgs.get("tableDefinitionchanged");
				String pdChanged = (String)jsonArgs.get("propertyDefinitionchanged");

				int usn = Integer.parseInt((String) jsonArgs.get("USN"));

				if ( pdChanged.equalsIgnoreCase("true")){

					// Wraps a property definition Id so that list lookups compare Ids case-insensitively
					class PD {
						private Id id;

						public PD(Id id) {
							this.id = id;
						}

						@Override
						public int hashCode() {
							// Only equals matters for the ArrayList.indexOf calls below. hashCode
							// is not consulted by them.
							final int prime = 31;
							int result = 1;
							result = prime * result + (this.id == null ? 0 : this.id.hashCode());
							return result;
						}

						@Override
						public boolean equals(Object obj) {
							if (this == obj) {
								return true;
							}
							if (obj == null) {
								return false;
							}
							if (getClass() != obj.getClass()) {
								return false;
							}
							PD other = (PD) obj;
							if (this.id == null) {
								if (other.id != null) {
									return false;
								}
							} else if (!this.id.toString().equalsIgnoreCase(other.id.toString())) {
								return false;
							}
							return true;
						}
					}

					// tIdList mirrors the class's property list after deletions, entry for entry,
					// so a position found in it can be passed to pdl.get. sIdList holds the ids of
					// the rows the client kept or updated.
					List tIdList = new ArrayList();          	        	 
					List sIdList = new ArrayList();

					ClassDefinition cs = Factory.ClassDefinition.fetchInstance(os, new Id(objectId), null);
					int usncs = cs.getUpdateSequenceNumber();

					if (usn != usncs){
						throw new RuntimeException("This class has been updated since "
								+ "it was last retrieved and your changes cannot be saved. To make update, "
								+ "you will need to refresh and retry the operation.");

					}

					PropertyDefinitionList pdl = cs.get_PropertyDefinitions();

					int protectedPropCount = cs.get_ProtectedPropertyCount();

					//List added or updated properties only
					int gridLen = pdList.size();
					Object[] pdListal = pdList.toArray(); 


					for (int i=0; i < pdListal.length; i ++) {
						JSONObject item = (JSONObject) pdListal[i];
						String idString = (String) item.get("id");
						String updateType = (String) item.get("update");
						// Rows whose update type is empty or U count as kept. Rows with any other
						// update type are not added to sIdList.
						if (updateType.equalsIgnoreCase("") || updateType.equalsIgnoreCase("U")) {
							sIdList.add(new PD(new Id(idString)));
						}
					}

                     // Deleted properties in the grid
					PropertyDefinition pd = null;

					Collection pdld = new ArrayList();    		       

					// Only properties after the protected ones can be removed; each one whose id
					// is not among the kept rows is removed. Example: with protectedPropCount 10
					// and 14 properties, where kept ids match indexes 10 and 12, the properties at
					// indexes 11 and 13 are removed.
					for (int i = protectedPropCount; i < pdl.size() ; i ++) {
						pd = (PropertyDefinition)pdl.get(i);

						int ndx = sIdList.indexOf(new PD(pd.get_Id()));
						if (ndx == -1)        		                
							pdld.add(pd);        		    
					}

					if (pdld.size() > 0 )
						pdl.removeAll(pdld);

					// get all existing id list in original pdl
					Object[] pdlal = pdl.toArray();

					for (int i=0; i < pdlal.length; i ++) {
						PropertyDefinition opd = (PropertyDefinition)pdlal[i];        		    	
						tIdList.add(new PD(opd.get_Id()));
					}

					// j counts rows of pdList in order and is compared with protectedPropCount.
					// The first protectedPropCount rows take the protected-property path and later
					// rows the custom path, so the row order must match the class's property
					// order.
					int j = 0;
					PropertyDefinition pdOld = null;
					PropertyDefinition pdNew = null;
					Id id = null;
					int idx = -1;
					String pdNewClassName = null;
					Iterator it = pdList.iterator();        	 

					boolean isSystemProperty = false;
					boolean csChanged = false;

					while(it.hasNext()){    			
						JSONObject item = (JSONObject) it.next();    			
						JSONObject obj = (JSONObject) item.get("obj");    			
						String transactionType = (String)item.get("update");    			
						isSystemProperty = false;

						pdNew = getPropertyDefinitionFromJson(obj);

						pdNewClassName = pdNew.getClassName();
						id = null;
						idx = -1;

						// A definition built from JSON may have no id or system-owned flag. The
						// empty catches then leave id null, idx -1 and isSystemProperty false.
						try{
							id = pdNew.get_Id();
							idx = tIdList.indexOf(new PD(pdNew.get_Id()));
						}catch(Exception ex){

						}                  

						try{
							isSystemProperty = pdNew.get_IsSystemOwned();    		 
						}catch(Exception ex){    	
						}    		

						// System-owned properties are never changed or added, whatever their
						// update type.
						if (!isSystemProperty) {
							if (j >= protectedPropCount){
								// A positive idx means the row's id is already on the class, and
								// the row updates the definition at that position. Any other idx
								// adds the row as a new definition.
								if(idx > 0){

									// Only rows marked U copy settings. A row with a positive idx
									// and another update type is left as it is.
									if (transactionType.equalsIgnoreCase("U")){    					
										pdOld = (PropertyDefinition)pdl.get(idx);

										pdOld.set_IsValueRequired(pdNew.get_IsValueRequired());
										pdOld.set_IsHidden(pdNew.get_IsHidden());
										pdOld.set_AuditAs(pdNew.get_AuditAs());
										pdOld.set_ModificationAccessRequired(pdNew.get_ModificationAccessRequired());
										pdOld.set_AliasIds(pdNew.get_AliasIds());
										pdOld.set_Settability(pdNew.get_Settability());
										pdOld.set_AuditAs(pdNew.get_AuditAs());

										// CopyToReservation is copied unless the property is an
										// object type with list cardinality.
										if (pdOld.get_DataType().getValue() != TypeID.OBJECT.getValue() || pdOld.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOld.set_CopyToReservation(pdNew.get_CopyToReservation());
										}

										// The name-property flag is copied only for single-valued
										// properties of the listed data types.
										if ((pdOld.get_DataType().getValue() == TypeID.DATE.getValue() ||
												pdOld.get_DataType().getValue() == TypeID.DATE.getValue() ||
												pdOld.get_DataType().getValue() == TypeID.GUID.getValue() ||
												pdOld.get_DataType().getValue() == TypeID.LONG.getValue() ||
												pdOld.get_DataType().getValue() == TypeID.STRING.getValue())
												&& pdOld.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){

											pdOld.set_IsNameProperty(pdNew.get_IsNameProperty());            								

										}


										if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionObject")){    									    								
											PropertyDefinitionObject pdOldObj = (PropertyDefinitionObject)pdOld;
											PropertyDefinitionObject pdNewObj = (PropertyDefinitionObject)pdNew;
											pdOldObj.set_TargetAccessRequired(pdNewObj.get_TargetAccessRequired());
										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionBoolean")){
											PropertyDefinitionBoolean pdOldBool = (PropertyDefinitionBoolean)pdOld;
											PropertyDefinitionBoolean pdNewBool = (PropertyDefinitionBoolean)pdNew;    								
											if (pdOldBool.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
												pdOldBool.set_PropertyDefaultBoolean(pdNewBool.get_PropertyDefaultBoolean());
											}
										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionString")){
											PropertyDefinitionString pdOldStr = (PropertyDefinitionString)pdOld;
											PropertyDefinitionString pdNewStr = (PropertyDefinitionString)pdNew;

											pdOldStr.set_MaximumLengthString(pdNewStr.get_MaximumLengthString());

											if (pdOldStr.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
												pdOldStr.set_PropertyDefaultString(pdNewStr.get_PropertyDefaultString());
											}

											// The CBR flag is copied only when text search is
											// enabled on the object store.
											if (os.get_TextSearchEnabled()) {
												pdOldStr.set_IsCBREnabled(pdNewStr.get_IsCBREnabled());
											}

											// The choice list is cleared when the incoming
											// definition has none, so removing a choice list on
											// the client removes it on the server.
											ChoiceList cl = pdNewStr.get_ChoiceList();
											if (cl == null) {
												pdOldStr.set_ChoiceList(null);
											}    									
											else {
												pdOldStr.set_ChoiceList(pdNewStr.get_ChoiceList());
											}

										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionBinary")){
											// The uploaded file is looked up in fileMap by the
											// template's symbolic name. For a single-valued binary
											// property, an uploaded file replaces the default
											// value; otherwise the default from the JSON is
											// copied, and a failure while doing so is ignored,
											// which keeps the old default.
											String pdSymName = pdNew.get_PropertyTemplate().get_SymbolicName();

											PropertyDefinitionBinary pdOldBinary = (PropertyDefinitionBinary)pdOld;
											PropertyDefinitionBinary pdNewBinary = (PropertyDefinitionBinary)pdNew;

											pdOldBinary.set_MaximumLengthBinary(pdNewBinary.get_MaximumLengthBinary());

											FormFile cfile = (FormFile) fileMap.get(pdSymName);

											if (pdOldBinary.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){

												if (cfile != null){
													byte[] cfileContent = streamToByteArray(cfile.getInputStream());                                                                        
													pdOldBinary.set_PropertyDefaultBinary(cfileContent);
												}else {
													try {
														pdOldBinary.set_PropertyDefaultBinary(pdNewBinary.get_PropertyDefaultBinary());                                                                        
													} catch (Exception e) {  		  		            				
													}                    				
												}
											}                    

										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionDateTime")){
											PropertyDefinitionDateTime pdOldDate = (PropertyDefinitionDateTime)pdOld;
											PropertyDefinitionDateTime pdNewDate = (PropertyDefinitionDateTime)pdNew;

											pdOldDate.set_PropertyMinimumDateTime(pdNewDate.get_PropertyMinimumDateTime());
											pdOldDate.set_PropertyMaximumDateTime(pdNewDate.get_PropertyMaximumDateTime());

											if (pdOldDate.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){

												pdOldDate.set_PropertyDefaultDateTime(pdNewDate.get_PropertyDefaultDateTime());
											}

										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionFloat64")){
											PropertyDefinitionFloat64 pdOldFloat = (PropertyDefinitionFloat64)pdOld;
											PropertyDefinitionFloat64 pdNewFloat = (PropertyDefinitionFloat64)pdNew;    								

											pdOldFloat.set_PropertyMinimumFloat64(pdNewFloat.get_PropertyMinimumFloat64());
											pdOldFloat.set_PropertyMaximumFloat64(pdNewFloat.get_PropertyMaximumFloat64());

											if (pdOldFloat.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
												pdOldFloat.set_PropertyDefaultFloat64(pdNewFloat.get_PropertyDefaultFloat64());
											}

										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionInteger32")){

											PropertyDefinitionInteger32 pdOldInt = (PropertyDefinitionInteger32)pdOld;
											PropertyDefinitionInteger32 pdNewInt = (PropertyDefinitionInteger32)pdNew;

											pdOldInt.set_PropertyMinimumInteger32(pdNewInt.get_PropertyMinimumInteger32());
											pdOldInt.set_PropertyMaximumInteger32(pdNewInt.get_PropertyMaximumInteger32());

											if (pdOldInt.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
												pdOldInt.set_PropertyDefaultInteger32(pdNewInt.get_PropertyDefaultInteger32());
											}

											ChoiceList cl = pdNewInt.get_ChoiceList();

											if (cl == null){    									    								
												pdOldInt.set_ChoiceList(null);
											}    		    									
											else{    									    								
												pdOldInt.set_ChoiceList(pdNewInt.get_ChoiceList());
											}     


										}else if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionId")){
											PropertyDefinitionId pdOldId = (PropertyDefinitionId)pdOld;
											PropertyDefinitionId pdNewId = (PropertyDefinitionId)pdNew;    								    								

											if (pdOldId.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){

												pdOldId.set_PropertyDefaultId(pdNewId.get_PropertyDefaultId());
											}

										}

										csChanged = true;    				
									}

								}else{
									// if the property definition is binary 
									if (pdNewClassName.equalsIgnoreCase("PropertyDefinitionBinary")){
										// A new binary property takes its default only from an
										// uploaded file, and only when its template is single
										// valued. Otherwise it is added with the default from the
										// JSON.
										String ptSymName = pdNew.get_PropertyTemplate().get_SymbolicName();

										PropertyDefinitionBinary pdNewBinary = (PropertyDefinitionBinary)pdNew;    							

										FormFile cfile = (FormFile) fileMap.get(ptSymName);
										if (pdNewBinary.get_PropertyTemplate().get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											if (cfile != null){
												byte[] cfileContent = streamToByteArray(cfile.getInputStream());                                        
												pdNewBinary.set_PropertyDefaultBinary(cfileContent);
											}    									    							    	
										}

										pdl.add(pdNewBinary);

									}else{
										pdl.add(pdNew);
									}    						

								}

							}else{
								// j < protectedPropertyCount()
								if (transactionType.equalsIgnoreCase("U")){  				         				         				    					
									// Protected rows are only ever updated, never added. The
									// common settings are copied for every U row, and the
									// type-specific settings below only when idx is positive.
									pdOld = (PropertyDefinition)pdl.get(idx);
									pdOld.set_IsValueRequired(pdNew.get_IsValueRequired());
									pdOld.set_IsHidden(pdNew.get_IsHidden());
									pdOld.set_AliasIds(pdNew.get_AliasIds());
									pdOld.set_AuditAs(pdNew.get_AuditAs());
									pdOld.set_Settability(pdNew.get_Settability());
									pdOld.set_ModificationAccessRequired(pdNew.get_ModificationAccessRequired());

									if (pdOld.get_DataType().getValue() != TypeID.OBJECT.getValue() || pdOld.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
										pdOld.set_CopyToReservation(pdNew.get_CopyToReservation());
									}

									if ((pdOld.get_DataType().getValue() == TypeID.DATE.getValue() ||
											pdOld.get_DataType().getValue() == TypeID.DATE.getValue() ||
											pdOld.get_DataType().getValue() == TypeID.GUID.getValue() ||
											pdOld.get_DataType().getValue() == TypeID.LONG.getValue() ||
											pdOld.get_DataType().getValue() == TypeID.STRING.getValue())
											&& pdOld.get_Cardinality().getValue()== Cardinality.SINGLE.getValue()){

										pdOld.set_IsNameProperty(pdNew.get_IsNameProperty());            								

									}

									if (idx > 0 &&  pdNewClassName.equalsIgnoreCase("PropertyDefinitionString")){
										PropertyDefinitionString pdOldStr = (PropertyDefinitionString)pdOld;
										PropertyDefinitionString pdNewStr = (PropertyDefinitionString)pdNew;

										pdOldStr.set_MaximumLengthString(pdNewStr.get_MaximumLengthString());

										if (pdOldStr.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldStr.set_PropertyDefaultString(pdNewStr.get_PropertyDefaultString());
										}

										if (os.get_TextSearchEnabled()) {
											pdOldStr.set_IsCBREnabled(pdNewStr.get_IsCBREnabled());
										}

										ChoiceList cl = pdNewStr.get_ChoiceList();
										if (cl == null) {
											pdOldStr.set_ChoiceList(null);
										}    									
										else {
											pdOldStr.set_ChoiceList(pdNewStr.get_ChoiceList());
										}

									}else if(idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionBoolean")){
										PropertyDefinitionBoolean pdOldBool = (PropertyDefinitionBoolean)pdOld;
										PropertyDefinitionBoolean pdNewBool = (PropertyDefinitionBoolean)pdNew;    								
										if (pdOldBool.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldBool.set_PropertyDefaultBoolean(pdNewBool.get_PropertyDefaultBoolean());
										}

									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionInteger32")){

										PropertyDefinitionInteger32 pdOldInt = (PropertyDefinitionInteger32)pdOld;
										PropertyDefinitionInteger32 pdNewInt = (PropertyDefinitionInteger32)pdNew;

										pdOldInt.set_PropertyMinimumInteger32(pdNewInt.get_PropertyMinimumInteger32());
										pdOldInt.set_PropertyMaximumInteger32(pdNewInt.get_PropertyMaximumInteger32());

										if (pdOldInt.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldInt.set_PropertyDefaultInteger32(pdNewInt.get_PropertyDefaultInteger32());
										}

										ChoiceList cl = pdNewInt.get_ChoiceList();

										if (cl == null){    									    								
											pdOldInt.set_ChoiceList(null);
										}    		    									
										else{    									    								
											pdOldInt.set_ChoiceList(pdNewInt.get_ChoiceList());
										}    

									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionBinary")){
										String pdSymName = pdNew.get_PropertyTemplate().get_SymbolicName();

										PropertyDefinitionBinary pdOldBinary = (PropertyDefinitionBinary)pdOld;
										PropertyDefinitionBinary pdNewBinary = (PropertyDefinitionBinary)pdNew;                			

										pdOldBinary.set_MaximumLengthBinary(pdNewBinary.get_MaximumLengthBinary());

										FormFile cfile = (FormFile) fileMap.get(pdSymName);
										if (pdOldBinary.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											if (cfile != null){
												byte[] cfileContent = streamToByteArray(cfile.getInputStream());                                    
												pdOldBinary.set_PropertyDefaultBinary(cfileContent);
											}    				    							    	
											else {   
												try {
													pdOldBinary.set_PropertyDefaultBinary(pdNewBinary.get_PropertyDefaultBinary());
												}
												catch (Exception e){  		  		            				
												}
											}

										}
									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionDateTime")){
										PropertyDefinitionDateTime pdOldDate = (PropertyDefinitionDateTime)pdOld;
										PropertyDefinitionDateTime pdNewDate = (PropertyDefinitionDateTime)pdNew;    								

										pdOldDate.set_PropertyMinimumDateTime(pdNewDate.get_PropertyMinimumDateTime());
										pdOldDate.set_PropertyMaximumDateTime(pdNewDate.get_PropertyMaximumDateTime());

										if (pdOldDate.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldDate.set_PropertyDefaultDateTime(pdNewDate.get_PropertyDefaultDateTime());
										}

									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionFloat64")){
										PropertyDefinitionFloat64 pdOldFloat = (PropertyDefinitionFloat64)pdOld;
										PropertyDefinitionFloat64 pdNewFloat = (PropertyDefinitionFloat64)pdNew;

										pdOldFloat.set_PropertyMinimumFloat64(pdNewFloat.get_PropertyMinimumFloat64());
										pdOldFloat.set_PropertyMaximumFloat64(pdNewFloat.get_PropertyMaximumFloat64());

										if (pdOldFloat.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldFloat.set_PropertyDefaultFloat64(pdNewFloat.get_PropertyDefaultFloat64());
										}

									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionId")){
										PropertyDefinitionId pdOldId = (PropertyDefinitionId)pdOld;
										PropertyDefinitionId pdNewId = (PropertyDefinitionId)pdNew;                			

										if (pdOldId.get_Cardinality().getValue() == Cardinality.SINGLE.getValue()){
											pdOldId.set_PropertyDefaultId(pdNewId.get_PropertyDefaultId());
										}

									}else if (idx > 0 && pdNewClassName.equalsIgnoreCase("PropertyDefinitionObject")){								

										PropertyDefinitionObject pdOldObj = (PropertyDefinitionObject)pdOld;
										PropertyDefinitionObject pdNewObj = (PropertyDefinitionObject)pdNew;

										pdOldObj.set_TargetAccessRequired(pdNewObj.get_TargetAccessRequired());
									}
									csChanged = true;   
								}
							}
						}    				

						j++;    			
					}

					// The class is saved once after all rows, whether or not any row changed it.
					cs.save(RefreshMode.REFRESH);
				}
				
				if (tdChanged.equalsIgnoreCase("true")){
					// Each item fetches its table definition, changes the column at position
					// index, writes the list back and saves. Items saved before a failure stay
					// saved.
					for (Iterator<JSONObject> cit = cdList.iterator(); cit.hasNext();) {
						JSONObject item = (JSONObject) cit.next();
						String tbId = (String) item.get("tdId");
						String coId = (String) item.get("coId");
						int index = Integer.parseInt((String) item.get("index"));
						String isIndexed = (String) item.get("isIndexed");

						TableDefinition td = Factory.TableDefinition.fetchInstance(os, new Id(tbId), null);
						ColumnDefinitionList cdl = td.get_ColumnDefinitions();
						ColumnDefinition cd = (ColumnDefinition)cdl.get(index);
						cd.get_Id().toString();

						// An isIndexed value of 0 turns single indexing off. Any other value turns
						// it on.
						if(isIndexed.equalsIgnoreCase("0"))
							cd.set_IsSingleIndexed(new Boolean(false));
						else
							cd.set_IsSingleIndexed(new Boolean(true));

						cdl.set(index, cd);
						td.set_ColumnDefinitions(cdl);

						td.save(RefreshMode.REFRESH);
					}
				}

				ret.put("data", "success");
				ret.serialize(response.getWriter());  
			}catch(Exception e){
				String err = e.getMessage();
				e.printStackTrace();
				exceptions.add(err);
			}    		

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}            	
		}  
		else if ("removePropertyDefinition".equals(method)) {
			JSONArray exceptions = new JSONArray();

			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();
				JSONArray pdList= (JSONArray)jsonArgs.get("pdlist");            

				String osId = (String) jsonArgs.get("objectStoreId");
				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);

				String objectId = (String) jsonArgs.get("objectId");            
				int usn = Integer.parseInt((String) jsonArgs.get("USN"));

				ClassDefinition cs = Factory.ClassDefinition.fetchInstance(os, new Id(objectId), null);
				int usncs = cs.getUpdateSequenceNumber();            

				if (usn != usncs){
					throw new RuntimeException("This class has been updated since "
							+ "it was last retrieved and your changes cannot be saved. To make update, "
							+ "you will need to refresh and retry the operation.");                

				}            

				ArrayList deletedPDs = new ArrayList();

				for (int i = 0; i<pdList.size(); i++){
					// pdlist holds symbolic names. indexOf on the String list makes the matching
					// exact and case sensitive.
					String pdName = (String) pdList.get(i);
					deletedPDs.add(pdName);
				}

				Collection pdld = new ArrayList();    		       
				PropertyDefinitionList pdl = cs.get_PropertyDefinitions();

				for (int i = 0; i <= pdl.size() - 1; i ++) {
					PropertyDefinition pd = (PropertyDefinition)pdl.get(i);
					String name = pd.get_SymbolicName();
					int ndx = deletedPDs.indexOf(name);
					if (ndx != -1)        		                
						pdld.add(pd);        		    
				}
				boolean pdsRemoved = pdl.removeAll(pdld);

				// The class is saved only when something was removed. deletePropertyDefinitions
				// then runs with the same names either way.
				if (pdsRemoved) {            	
					cs.save(RefreshMode.REFRESH);
				}

				deletePropertyDefinitions(cs, deletedPDs);

				ret.put("data", "success");
				ret.serialize(response.getWriter());            
			}catch(Exception e){

				String err = e.getMessage();				
				exceptions.add(err);            	
			}    		

			if (!exceptions.isEmpty()){
				JSONObject jobj = new JSONObject();
				jobj.put("hasError", true);
				jobj.put("errorData", exceptions);
				jobj.serialize(response.getWriter());
				return;
			}            	
		}    	else if ("fetchRoleMembers".equals(method)){
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();            
				String osId = (String) jsonArgs.get("objectStoreId");
				String roleId = (String) jsonArgs.get("roleId");            

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);            

				JSONArray roleArray = new JSONArray();               

				PropertyFilter pf1 = new PropertyFilter();
				// The first FilterElement argument is the maximum recursion, here 0. RoleMembers
				// is fetched together with the role.
				FilterElement  fe = new FilterElement(0, null, null, "RoleMembers",null);
				pf1.addIncludeProperty(fe);      
				CmStaticRole roleInst = Factory.CmStaticRole.fetchInstance(os, new Id(roleId), pf1);                   
				CmRoleMemberList crml = roleInst.get_RoleMembers();                

				Iterator<CmRoleMember> cit = crml.iterator();       
				CmRolePrincipalMember crp = null;
				CmRoleRealmMember crr = null;
				CmRoleMember crm = null;
				CmRoleRoleMember crole = null;

				while (cit.hasNext()){

					com.ibm.json.java.JSONObject obj = new com.ibm.json.java.JSONObject();
					crm = cit.next();
					// Each member gets memberid, membertype and Id. An unresolved principal, realm
					// or role gets a placeholder name instead. A principal member is typed 2001
					// when its class name is Group, ignoring case, and 2000 otherwise.
					if (crm instanceof CmRolePrincipalMember) {
						crp = (CmRolePrincipalMember)crm;
						SecurityPrincipal mp = crp.get_MemberPrincipal(); 
						if (mp == null) {	                	
							obj.put("memberid", "Unknown Principal");
							obj.put("membertype", "2000");
							obj.put("Id", crm.get_Id().toString());
						}else{
							obj.put("memberid", crp.get_MemberPrincipal().getProperties().getStringValue("Name"));
							obj.put("membertype", crp.get_MemberPrincipal().getClassName().equalsIgnoreCase("Group") ? "2001" : "2000");
							obj.put("Id", crm.get_Id().toString());
						}
					}else if (crm instanceof CmRoleRealmMember) {
						crr = (CmRoleRealmMember)crm;
						Realm rm = crr.get_MemberRealm();
						if (rm == null) {
							obj.put("memberid", "Unknown Realm");
							obj.put("membertype", "realm");
							obj.put("Id", crr.get_Id().toString());
						}else{
							obj.put("memberid", crr.get_MemberRealm().getProperties().getStringValue("Name"));
							obj.put("membertype", "realm");
							obj.put("Id", crm.get_Id().toString());
						}
					}else if (crm instanceof CmRoleRoleMember) {
						crole = (CmRoleRoleMember)crm;
						CmRole role = crole.get_MemberRole();
						if (role == null) {	                	
							obj.put("memberid", "Unknown Role");
							obj.put("membertype", "3000");
							obj.put("Id", crole.get_Id().toString());
						}else{
							// For a resolved role member, the Id reported is the member role's own
							// id rather than the membership's. The object store and class
							// identities of that role are added from its object reference.
							obj.put("memberid", role.get_DisplayName());                    	
							obj.put("membertype", role instanceof CmStaticRole ? "3000" : "3001");
							obj.put("Id", role.get_Id().toString());
							ObjectReference ref = role.getObjectReference();
							obj.put("objectStore", ref.getObjectStoreIdentity());
							obj.put("classId", ref.getClassIdentity());
						}
					}
					roleArray.add(obj);                
				}  

				ret.put("data", roleArray);
				ret.serialize(response.getWriter()); 
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}            
		}
		else if ("fetchClassDefinitionCollection".equals(method)){
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();            
				String osId = (String) jsonArgs.get("objectStoreId");
				String classdef = (String) jsonArgs.get("classdef");
				Boolean includeSubclasses = (Boolean) jsonArgs.get("includeSubclasses");
				JSONArray excludeClasses = (JSONArray) jsonArgs.get("excludeClasses");
				Boolean includeHiddenClasses = (Boolean) jsonArgs.get("includeHiddenClasses");
				Boolean excludeIfDisallowsInstances = (Boolean) jsonArgs.get("excludeIfDisallowsInstances");            
				// excludeSelf defaults to false when absent. The other flags are passed on exactly
				// as the client sent them.
				Boolean excludeSelf = false;
				if (jsonArgs.get("excludeSelf") != null) {
					excludeSelf = (Boolean) jsonArgs.get("excludeSelf");
				}

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);            

				ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classdef, null);

				JSONArray cdArray = new JSONArray();
				// An excluded root class yields an empty list, and its subclasses are not searched
				// either. A hidden root is listed only when includeHiddenClasses is true.
				// excludeSelf then drops the root by replacing the array before
				// parseClassDefinition appends the descendants.
				if(!excludeClasses.contains(cd.get_SymbolicName())){
					JSONObject obj = new JSONObject();
					obj.put("Name", cd.get_Name());
					obj.put("SymbolicName", cd.get_SymbolicName());
					obj.put("Id", cd.get_Id().toString());

					Boolean isHidden = cd.get_IsHidden(); 
					if (isHidden && includeHiddenClasses)
						cdArray.add(obj);
					else if (!isHidden)
						cdArray.add(obj);

					if (excludeSelf) {
						cdArray = new JSONArray();
					}

					parseClassDefinition(excludeClasses, cd, cdArray, includeSubclasses, includeHiddenClasses, excludeIfDisallowsInstances);
				}
				ret.put("data", cdArray);
				ret.serialize(response.getWriter());            	
			}catch(Exception e){
				throw new RuntimeException(e);
			}

		}else if ("fetchClassDescriptionCollection".equals(method)){
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();            
				String osId = (String) jsonArgs.get("objectStoreId");
				String className = (String) jsonArgs.get("className");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null);            

				// The named class always appears first in the reply, followed by whatever
				// parseClassDescription appends.
				ClassDescription cd = Factory.ClassDescription.fetchInstance(os, className, null);

				JSONArray cdArray = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("Name", cd.get_Name());
				obj.put("SymbolicName", cd.get_SymbolicName());
				obj.put("Id", cd.get_Id().toString());
				cdArray.add(obj);

				parseClassDescription(cd, cdArray);
				ret.put("data", cdArray);
				ret.serialize(response.getWriter());

			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else if("updateDefaultStoragePolicy".equals(method)){
			try{
				JSONObject jsonArgs = (JSONObject) args;
				JSONObject ret = new JSONObject();            
				String osId = (String) jsonArgs.get("objectStoreId");
				String spId = (String) jsonArgs.get("storagePolicyId");

				ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(),
						new Id(osId), null); 
				// The storage policy is always applied to the Document class definition, through
				// setStoragePolicy.
				ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, "Document", null); 

				IndependentObject sp = Factory.StoragePolicy.fetchInstance(os, new Id(spId), null);

				setStoragePolicy(cd, os, sp);
				ret.put("data", "success");
				ret.serialize(response.getWriter());
			}catch(Exception e){
				throw new RuntimeException(e);
			}

		}else  if ("isDomainModeRestricted".equals(method)) {
			try{
				JSONObject ret = new JSONObject();
				String isDomainModeRestricted = "no";

				AccessPermissionList apl = getDomain().get_Permissions();

				// The domain counts as restricted only when its permission list has exactly one
				// entry: a default-sourced allow entry for #AUTHENTICATED-USERS whose access mask
				// equals 393219. Any other list, including an empty one, reports no.
				if(apl.size() == 1){
					AccessPermission ap = (AccessPermission)apl.get(0);

					if(ap.get_PermissionSource().equals(PermissionSource.SOURCE_DEFAULT) && 
							ap.get_AccessType().equals(AccessType.ALLOW)){

						int restrictedMask = 393219;

						if(ap.get_AccessMask().intValue() == restrictedMask
								&& ap.get_GranteeName().equals("#AUTHENTICATED-USERS"))
							isDomainModeRestricted = "yes";
					}
				}

				ret.put("data", isDomainModeRestricted);            
				ret.serialize(response.getWriter());
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else if("getRestrictedDomain".equals(method)){
			try{
				// The domain is fetched with an empty property filter. It is serialized by the
				// engine's JSON token writer with sorted properties, and the text is parsed into
				// an OrderedJSONObject so the key order survives when it is written out.
				Domain domain =  com.fentanix.api.core.Factory.Domain.fetchInstance(connection,null,new PropertyFilter());
				StringWriter writer = new StringWriter();
				TokenWriterJson tokenWriter = new TokenWriterJson(writer, "getInstance");
				SerializerContext sCtx = null;
				Serializer ser = GetObjectsResponseSerialization.ENGINE_OBJECT;
				sCtx = new SerializerContext(false , "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);
				sCtx.setShouldSortProperties(true);

				// startDocument, serialize, endDocument and flush must run in this order before
				// the writer's text is complete.
				tokenWriter.startDocument();
				ser.serialize(domain, sCtx);
				tokenWriter.endDocument();
				tokenWriter.flush();
				tokenWriter.close();
				PrintWriter out = response.getWriter();
				String s = writer.toString();
				com.ibm.json.java.JSONObject jresp = com.ibm.json.java.OrderedJSONObject.parse(s);
				jresp.serialize(out, true);

			}catch(EngineRuntimeException e){
				throw e;
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}else if("getTreeForImportSettingsDlg".equals(method)){
			getJsonForImportSettingsTree();			
		}else if("moveSiteComponents".equals(method)){
			moveSiteComponents(args);
		}else if ("keepAlive".equals(method)) {
			JSONObject ret = new JSONObject();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} else if ("VWVersion".equals(method)) {
			getVWVersion(args);
		}else if("clientPull".equals(method)){
			// Here args is the channel name itself, not a JSONObject.
			String channel = (String) args;
			doClientPull(channel);	
		}else if("terminateBatch".equals(method)){
			JSONObject params = (JSONObject)args;
			String groupName = (String)params.get("threadGroup");
			String channelName = (String)params.get("channelName");
			// The named thread group is stopped first, then the channel is removed from the
			// session. Success is reported without checking either step.
			ThreadUtils.stopThreadGroup(groupName);
			ChannelManager.removeChannel(this.getSession(), channelName);
			JSONObject ret =  new JSONObject();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		}else if ("getWorkflowDefinition".equals(method)){
			JSONObject jobj = new JSONObject();			
			try{
				JSONObject params = (JSONObject)args;
				String strOSId  =(String)params.get("objectStoreId");				
				String strWFId = (String)params.get("objId");
				// The first content element is read as a workflow collection, and the reply
				// carries its main workflow's name and description along with the document's
				// version details.
				ObjectStore os = Factory.ObjectStore.getInstance(getDomain(), new Id(strOSId));				
				WorkflowDefinition doc = (WorkflowDefinition)Factory.Document.fetchInstance(os, new Id(strWFId), null);

				String mimeType = doc.get_MimeType();
				jobj.put("workflowDefinitionTitle", doc.get_Name());
				// content size
				Double cz = doc.get_ContentSize();
				// noContent only adds a flag to the reply. The steps below run in either case.
				if (cz == null || cz.longValue()<=0){
					jobj.put("noContent", true);
				}
				InputStream theStream = doc.accessContentStream(0);
				VWWorkflowCollectionDefinition wfc = VWWorkflowCollectionDefinition.read(theStream);
				VWWorkflowDefinition mainWF = wfc.getMainWorkflow();
				jobj.put("workflowName", mainWF.getName());
				jobj.put("vwversion", doc.get_VWVersion());
				jobj.put("workflowDescription", mainWF.getDescription());				
				jobj.put("majorVersion", doc.get_MajorVersionNumber());
				jobj.put("minorVersion", doc.get_MinorVersionNumber());
				jobj.put("isCurrentVersion", doc.get_IsCurrentVersion());
				jobj.serialize(response.getWriter());
			}catch(Exception ex){				
				throw new RuntimeException(ex);
			}
			

		}else if("getCodeModule".equals(method)){
			// The reply describes a code module: its title, an attachment string built from a
			// VWAttachment, and for each content element its name, type and size. Jar or zip
			// elements also list every class with its public declared methods and their parameter
			// and return types.
			JSONObject jobj = new JSONObject();
			String retrievalName = "";
			String className = "";
			boolean containJarContentElement = false;
			try{
				JSONObject params = (JSONObject)args;
				String strOSId  =(String)params.get("objectStoreId");				
				String strObjId = (String)params.get("objId");
				ObjectStore os = Factory.ObjectStore.getInstance(getDomain(), new Id(strOSId));				
				CodeModule cm = (CodeModule)Factory.Document.fetchInstance(os, new Id(strObjId), null);
				String docTitle = cm.get_Name();
				 
				jobj.put("codeModuleTitle", docTitle);
				// now set the attachment
				VWAttachment att = new VWAttachment();
				att.setType(3);
				att.setLibraryType(3);
				// attach object store
				att.setLibraryName(strOSId);
				// Note: The following expects a VersionSeries id (same as a document id), not the current version id.
				// set document id
				Id vid = cm.get_VersionSeries().get_Id();
				att.setId(vid.toString());
				// set document version, current version
				att.setVersion(strObjId);
				att.setAttachmentName(docTitle);
				String attachmentURL = att.toString();
				jobj.put("attachment", attachmentURL);
				
				ContentElementList cmList = cm.get_ContentElements();
				ArrayList<ContentTransfer> contentTransferList = new ArrayList<ContentTransfer>();				
				ArrayList<File> contentList = new ArrayList<File>();
				File theContent;				
				
				// Every content element is copied to a File by readContent. The transfers are kept
				// in a parallel list, so index i refers to the same element in both lists.
				Iterator it = cmList.iterator();
				while (it.hasNext()){
					ContentTransfer ctl = (ContentTransfer)it.next();
					contentTransferList.add(ctl);
					InputStream ip =  ctl.accessContentStream();
					theContent = readContent(ip);					
					contentList.add(theContent);   
				}
				
				// A single class loader is built from all the content files and used for every
				// class loaded below.
				ClassLoader classLoader = getClassLoader(contentList);	
			
				JSONArray jarray = new JSONArray();
				jobj.put("contentElements", jarray);	
				containJarContentElement = false;
				int contentSz = contentList.size();
				ArrayList<String> exceptionList  = new ArrayList<String>();
				// exceptionList starts with a heading line and is never empty, so hasException
				// tracks whether any class actually failed.
				exceptionList.add("Error parsing code module\n\n");
				boolean hasException = false;
				
				for (int i = 0; i < contentSz; i++){
					ContentTransfer ctl = contentTransferList.get(i); 
					String contentType = ctl.get_ContentType();					
					retrievalName = ctl.get_RetrievalName();					
					JSONObject jcte = new OrderedJSONObject();
					jarray.add(jcte);
					jcte.put("name", retrievalName);
					jcte.put("type", contentType);
					jcte.put("size", ctl.get_ContentSize());					

					// An element counts as an archive when its content type is
					// application/java-archive or application/x-zip-compressed, or the literal
					// .jar. Other elements are listed without classes.
					if (contentType.equals("application/java-archive") || contentType.equals("application/x-zip-compressed") || contentType.equals(".jar")){
						containJarContentElement = true;
						JarFile theJarFile = new JarFile(contentList.get(i));
						
						Enumeration<JarEntry> entries = theJarFile.entries();
						
						if (entries != null) {
							JSONArray jclasseArray = new JSONArray();
							jcte.put("classes", jclasseArray);
							while (entries.hasMoreElements()) {
								
								ZipEntry zipEntry = (ZipEntry) entries.nextElement();

								className = zipEntry.getName();
							
								// Directory entries and non-class files are skipped. Entry paths
								// are turned into class names by changeStringToClassName.
								if (!zipEntry.isDirectory() && className.endsWith(".class")) {
									
									className = changeStringToClassName(className);

									JSONObject jcls = new JSONObject();
									jclasseArray.add(jcls);
									jcls.put("name", className);
									try {
										JSONArray jmethodArray = new JSONArray();
										// Loading a class can fail with an Error such as a missing
										// dependency, not just an exception, so Throwable is
										// caught. The failure is recorded with the element and
										// class name, and the scan goes on with the next class.
										Class theClass =  classLoader.loadClass(className);
										
										if (theClass != null){
											Method[] methods = theClass.getDeclaredMethods();
											for ( int nIndex =0; nIndex < methods.length; nIndex++ ) {											
												// Only public declared methods are listed. Inherited
												// methods are not included.
												if (!Modifier.isPublic(methods[nIndex].getModifiers())) {
													continue;
												}
												JSONObject jmethod = new JSONObject();
										        jmethodArray.add(jmethod);
												jmethod.put("method", methods[nIndex].toString());
												jmethod.put("name", methods[nIndex].getName());
												JSONArray jparameterArray = new JSONArray();
												jmethod.put("parameters", jparameterArray);
												// setup method parameters
												Class[] parameterTypes = methods [ nIndex ].getParameterTypes ();
												// Parameters are named param1, param2 and so on by
												// position, with mode 1. getFieldType turns the Java
												// type name into a type code, and isArrayType flags
												// array types.
												for(int nPindex = 0;nPindex < parameterTypes.length;nPindex++){
												    int nType = getFieldType(parameterTypes[nPindex].getName()) ;
												    String pName = parameterTypes[nPindex].getName();
												    JSONObject jparameter = new JSONObject();
												    int pIdx = nPindex + 1;
												    jparameter.put("name", "param" + pIdx);
											   	    jparameter.put("type", nType);
													jparameter.put("mode", 1);
													jparameter.put("isArray",  isArrayType(pName));
													jparameterArray.add(jparameter);
												}											
												String returnTypeName = methods [ nIndex ].getReturnType ().getName ();
												// A non-void return type adds returnType on the
												// method and an extra parameter named return_value
												// with mode 2.
												if (returnTypeName != null && !returnTypeName.equals("void")){
													int returnType = getFieldType (returnTypeName);
													jmethod.put("returnType", returnType);												
													// add return parameter
													JSONObject jparameter = new JSONObject();
													jparameter.put("name", "return_value");
													jparameter.put("type", returnType);
													jparameter.put("mode", 2);
													jparameter.put("isArray",  isArrayType(returnTypeName));
													jparameterArray.add(jparameter);
												}															
											}
										}
										jcls.put("methods", jmethodArray);	

									} catch (Throwable t) {									
										hasException = true;
										exceptionList.add(retrievalName + ", " + className + "\n\t" + t.toString() + "\n");									
									}										    							
								}
							}
						}
					}
				}
				
				// A module without any archive element is an error, and so is any class that
				// failed to load. In the second case all failures are reported together in one
				// message.
				if (!containJarContentElement){
					throw new RuntimeException("The code module does not contain java-archive content element");
				}
				
				if (hasException){
					throw new RuntimeException(exceptionList.toString());
				}
				
				jobj.serialize(response.getWriter());				
			}catch(Throwable t){				
				String msg = t.toString();
				throw new RuntimeException(msg);
			}
		}
		else {
			// Any method name not matched by a branch above ends here, with the name in the
			// message.
			throw new RuntimeException("not implemented method : " + method);
		}
	}
	

}
