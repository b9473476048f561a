/*
 * Handles one ad hoc API request: it reads the method name and its params from the
 * SourceSpecification object and runs exactly one branch of a long chain of exact, case-sensitive
 * string comparisons. An unknown name ends in a RuntimeException. The branches read and change
 * object store and domain metadata through the engine API: class and property definitions,
 * associations, index and column settings, add-ons, choice lists, directory configurations, role
 * members, recovery items, workflow definitions and code modules. Each branch writes its own JSON
 * to the response writer and leans on getDomain of the base mediator and on helpers of its own
 * such as getClassProperty and getPropertyDefinition. Branches report failures in one of three ways: a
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
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.common.MsgChannel;
import com.fentanix.api.admin.ServerInstance;
import com.fentanix.api.admin.Site;
import com.fentanix.api.admin.VirtualServer;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.ClassDescriptionSet;
import com.fentanix.api.collection.ServerInstanceSet;
import com.fentanix.api.collection.SiteSet;
import com.fentanix.api.collection.VirtualServerSet;
import com.fentanix.api.constants.GuidConstants;
import filenet.vw.base.VWVersion;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import com.fentanix.api.admin.EventClassDefinition;
import com.fentanix.api.admin.VersionableClassDefinition;
import com.fentanix.api.core.Annotation;
import com.fentanix.api.core.CmTask;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.VersionSeries;
import com.fentanix.api.core.Versionable;
import com.fentanix.api.events.EventAction;
import com.fentanix.api.collection.EventActionSet;
import com.fentanix.api.collection.VersionableSet;
import com.fentanix.api.collection.WorkflowDefinitionSet;
import com.fentanix.api.core.CustomObject;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Subscribable;
import com.fentanix.api.events.ClassSubscription;
import com.fentanix.api.events.ClassWorkflowSubscription;
import com.fentanix.api.events.InstanceWorkflowSubscription;
import com.fentanix.api.events.Subscription;
import com.fentanix.api.events.WorkflowEventAction;
import com.fentanix.api.admin.CmAdvancedStorageArea;
import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.admin.CmFileSystemStorageDevice;
import com.fentanix.api.admin.CmOpenStackStorageDevice;
import com.fentanix.api.admin.CmS3StorageDevice;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.CmTextSearchServer;
import com.fentanix.api.admin.ContentCacheArea;
import com.fentanix.api.admin.DITARenditionEngineConnection;
import com.fentanix.api.admin.RenditionEngineConnection;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.collection.CmTextSearchServerSet;
import com.fentanix.api.collection.ContentCacheAreaSet;
import com.fentanix.api.collection.DITARenditionEngineConnectionSet;
import com.fentanix.api.collection.IndexAreaSet;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.collection.RenditionEngineConnectionSet;
import com.fentanix.api.collection.StorageAreaSet;
import com.fentanix.api.admin.Choice;
import com.fentanix.api.admin.CmDirectoryConfigurationConnections;
import com.fentanix.api.admin.CmDirectoryConfigurationDomino;
import com.fentanix.api.admin.CmDirectoryConfigurationOID;
import com.fentanix.api.admin.CmDirectoryConfigurationRadiantOne;
import com.fentanix.api.admin.CmDirectoryConfigurationVMM;
import com.fentanix.api.admin.DirectoryConfigurationAD;
import com.fentanix.api.admin.DirectoryConfigurationAdam;
import com.fentanix.api.admin.DirectoryConfigurationCA;
import com.fentanix.api.admin.DirectoryConfigurationIBM;
import com.fentanix.api.admin.DirectoryConfigurationNovell;
import com.fentanix.api.admin.DirectoryConfigurationSunOne;
import com.fentanix.api.admin.PropertyTemplateObject;
import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.constants.SecurityProxyType;
import java.io.ByteArrayOutputStream;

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
				CmRecoveryItem recoveryItem = Factory.CmRecoveryItem.fetchInstance(os, new Id(recoveryItemId), null);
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
					AddOn addOn = (AddOn) it.next();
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
				Object roleMembershipArg = jsonArgs.get("roleMembershipAction");
				if (roleMembershipArg != null && (roleMembershipArg instanceof JSONObject)) {
					JSONObject roleAction = (JSONObject) roleMembershipArg;	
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
				// lastProtected is the index of the last protected property, so the
				// position > lastProtected test lets through only the entries after the protected
				// ones. Example: with 5 protected properties, lastProtected is 4 and the first entry
				// examined is at index 5.
				int lastProtected = cs.get_ProtectedPropertyCount().intValue() - 1;
				PropertyDefinitionList pds = cs.get_PropertyDefinitions();
				int position = 0;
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
					if (position > lastProtected && pd.get_DataType().getValue() == TypeID.OBJECT_AS_INT) {
						pdo = (PropertyDefinitionObject)pd;
						pdo.get_ReflectivePropertyId();
						da = pdo.get_DeletionAction();
						if (da != null) {
							pdo.get_ReflectivePropertyId();
							Id rci = pdo.get_RequiredClassId();
							if (rci.equals(Constants.Class_User) || rci.equals(Constants.Class_Group) || rci.equals(Constants.Class_SecurityPrincipal)) {
								// Skip the system defined association
								continue;
							}
							// The related class is scanned the same way, with its own protected
							// count. Its entries are matched by comparing their required class id
							// with this class's id as strings, ignoring case.
							ClassDefinition cs1 = Factory.ClassDefinition.fetchInstance(os, rci, null);
							int relatedLastProtected = cs1.get_ProtectedPropertyCount().intValue() - 1;
							int relatedPosition = 0;
							PropertyDefinitionList pds1 = cs1.get_PropertyDefinitions();
							Iterator<PropertyDefinition> pds1It = pds1.iterator();
							boolean cs1Changed = false;
							PropertyDefinition pd1 = null;
							PropertyDefinitionObject pdo1 = null;
							while (pds1It.hasNext()) {                                
								pd1 = pds1It.next();
								if (relatedPosition > relatedLastProtected && pd1.get_DataType().getValue() == TypeID.OBJECT_AS_INT) {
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
								relatedPosition ++;
							}
							if (cs1Changed) {
								cs1.save(RefreshMode.REFRESH);
							}
						}
					}
					position ++;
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
					pdso.getProperties().putValue("Settability", PropertySettability.READ_ONLY_AS_INT);
				} else if (bs_enableSearchAcrossObjectStore.equalsIgnoreCase("true")){
					PropertyDefinitionObject pdso = (PropertyDefinitionObject)getClassProperty(bsClassDef, Constants.Prop_SearchObjectStore);
					pdso.getProperties().removeFromCache("Settability");
					pdso.getProperties().putValue("Settability", PropertySettability.SETTABLE_ONLY_ON_CREATE_AS_INT);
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
					
					JSONObject  jobj = it2.next();

					String qp_displayname = (String)jobj.get("displayName");
					String qp_symbolicname = (String)jobj.get("symbolicname");
					// isNew must be present as a JSON boolean because the cast unboxes it. An
					// empty or missing deletionAction leaves qp_deletionActionInt at 0.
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
					if (qp_deletionActionStr != null && !"".equals(qp_deletionActionStr)) {                        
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
							PropertyDefinitionObject pdo = (PropertyDefinitionObject)propertyDefinition;
							pdo.set_RequiredClassId(new Id(qp_requiredClassId));
							if (!"".equals(qp_reflectivePropertyId.trim())) {
								pdo.set_ReflectivePropertyId(new Id(qp_reflectivePropertyId));
							}

							if (qp_deletionActionStr != null) {                        
								pdo.set_DeletionAction(DeletionAction.getInstanceFromInt(qp_deletionActionInt));
							}

							propertyDefinition = pdo;

						}else if(qp_datatype.equalsIgnoreCase("8")) {
							PropertyDefinitionString pds = (PropertyDefinitionString)propertyDefinition;
							pds.set_IsNameProperty(new Boolean(false));

							propertyDefinition = pds;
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
							PropertyTemplateString pts = (PropertyTemplateString)propertyTemplate;
							// maxStringLength must parse as an integer for string templates.
							// usesLongColumn is applied only when it is exactly true after
							// trimming.
							pts.set_MaximumLengthString(Integer.parseInt(qp_maxStringLength));
							((PropertyTemplate)propertyTemplate).set_IsNameProperty(new Boolean(false));
							if("true".equals(qp_usesLongColumn.trim()))
								pts.set_UsesLongColumn(true);

							if(!"".equals(qp_markingset)){
								MarkingSet ms = Factory.MarkingSet.fetchInstance(this.getDomain(), new Id(qp_markingset), null);
								pts.set_MarkingSet(ms);
							}
							propertyTemplate = pts;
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
							PropertyDefinitionObject pdo = (PropertyDefinitionObject)propertyDefinition;
							pdo.set_RequiredClassId(new Id(qp_requiredClassId));
							if(!"".equals(qp_reflectivePropertyId.trim())){
								pdo.set_ReflectivePropertyId(new Id(qp_reflectivePropertyId));
							}
							if (qp_deletionActionStr != null) {
								pdo.set_DeletionAction(DeletionAction.getInstanceFromInt(qp_deletionActionInt));
							}
							propertyDefinition = pdo;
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
					JSONObject jobj = it1.next();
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
					if (rp_deletionActionStr != null && !"".equals(rp_deletionActionStr)) {                        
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
							PropertyDefinitionObject pdo = (PropertyDefinitionObject)propertyDefinition;
							if (!"".equals( rp_requiredClassId.trim())){
								pdo.set_RequiredClassId(new Id(rp_requiredClassId));
							}
							if (!"".equals(rp_reflectivePropertyId.trim())) {
								pdo.set_ReflectivePropertyId(new Id(rp_reflectivePropertyId));
							}
							if (rp_deletionActionStr != null) {
								pdo.set_DeletionAction(DeletionAction.getInstanceFromInt(rp_deletionActionInt));
							}
							propertyDefinition = pdo;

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
							PropertyTemplateString pts = (PropertyTemplateString)propertyTemplate;
							pts.set_MaximumLengthString(Integer.parseInt(rp_maxStringLength));	    				

							if("true".equals(rp_usesLongColumn.trim()))
								pts.set_UsesLongColumn(true);

							if(!"".equals(rp_markingset)){
								MarkingSet ms = Factory.MarkingSet.fetchInstance(this.getDomain(), new Id(rp_markingset), null);
								pts.set_MarkingSet(ms);
							}
							propertyTemplate = pts;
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
							PropertyDefinitionObject pdo = (PropertyDefinitionObject)propertyDefinition;
							if (!"".equals(rp_requiredClassId.trim())){
								pdo.set_RequiredClassId(new Id(rp_requiredClassId));
							}
							if(!"".equals(rp_reflectivePropertyId.trim())){
								pdo.set_ReflectivePropertyId(new Id(rp_reflectivePropertyId));
							}
							if (rp_deletionActionStr != null) {
								pdo.set_DeletionAction(DeletionAction.getInstanceFromInt(rp_deletionActionInt));
							}

							propertyDefinition = pdo;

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
					JSONObject jobj = it.next();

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
					Object[] pdListArray = pdList.toArray(); 


					for (int i=0; i < pdListArray.length; i ++) {
						JSONObject item = (JSONObject) pdListArray[i];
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
					Object[] pdlArray = pdl.toArray();

					for (int i=0; i < pdlArray.length; i ++) {
						PropertyDefinition opd = (PropertyDefinition)pdlArray[i];        		    	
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

											FormFile cfile = fileMap == null ? null : (FormFile) fileMap.get(pdSymName);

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

										FormFile cfile = fileMap == null ? null : (FormFile) fileMap.get(ptSymName);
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

										FormFile cfile = fileMap == null ? null : (FormFile) fileMap.get(pdSymName);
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
						JSONObject item = cit.next();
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

				PropertyFilter pf = new PropertyFilter();
				// The first FilterElement argument is the maximum recursion, here 0. RoleMembers
				// is fetched together with the role.
				FilterElement  fe = new FilterElement(0, null, null, "RoleMembers",null);
				pf.addIncludeProperty(fe);      
				CmStaticRole roleInst = Factory.CmStaticRole.fetchInstance(os, new Id(roleId), pf);                   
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
				VWWorkflowCollectionDefinition wfc;
				try {
					wfc = VWWorkflowCollectionDefinition.read(theStream);
				} finally {
					theStream.close();
				}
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
								
								ZipEntry zipEntry = entries.nextElement();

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
						theJarFile.close();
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
	


	/*
	 * Server-side helpers for a request mediator that answers browser calls with JSON built from the
	 * FileNet Content Engine API, writing through the inherited response and reading the inherited
	 * request, session and domain. One group of helpers works on Java type names and jar content: it
	 * recognises array type names, maps type names to numeric field codes, and loads streamed jars
	 * into temporary files behind their own class loaders. A second group walks class metadata
	 * recursively, either flattening subclass trees into JSON arrays or pushing a storage policy
	 * default down a class hierarchy. Other helpers serialize a domain/site/virtual server/server
	 * tree, drain a session message channel, or split a workflow version string into JSON fields.
	 * These helpers keep no per-instance state of their own.
	 */

    /**
     * Works on names in the form returned by Class.getName(): object arrays start with "[L", and
     * the six listed one-letter codes cover int, boolean, double, short, float and long arrays;
     * any other name, for example "[B" or "[[I", yields false.
     */
    private boolean isArrayType(String parameterName){
        boolean isArray = false;
        if( parameterName.startsWith("[L") ) isArray = true;
        else if( parameterName.equals("[I") || parameterName.equals("[Z") || parameterName.equals("[D") ||
                 parameterName.equals("[S") || parameterName.equals("[F") || parameterName.equals("[J") )
            isArray = true;
        return (isArray);
    }
    
    
    // Maps a Java type name (plain or array) to a workflow field type code; -1 if unknown.
    private int getFieldType(String parameterTypeName){
        if( parameterTypeName.equals("int")) return 1 ;
        if( parameterTypeName.equals("boolean")) return 4 ;
        if( parameterTypeName.equals("double")) return 8 ;
        if( parameterTypeName.equals("short")) return 1 ;
        if( parameterTypeName.equals("float")) return 8 ;
        if( parameterTypeName.equals("long")) return 8 ;
        if( parameterTypeName.equals("java.lang.Integer")) return 1 ;
        if( parameterTypeName.equals("java.lang.Boolean")) return 4 ;
        if( parameterTypeName.equals("java.lang.Double")) return 8 ;
        if( parameterTypeName.equals("java.lang.Short")) return 1 ;
        if( parameterTypeName.equals("java.lang.Float")) return 8 ;
        if( parameterTypeName.equals("java.lang.Long")) return 8 ;
        if( parameterTypeName.equals("java.util.Date")) return 16 ;
        if( parameterTypeName.equals("java.lang.String")) return 2 ;
        if( parameterTypeName.equals("filenet.vw.api.VWAttachment")) return 32 ;
        if( parameterTypeName.equals("filenet.vw.api.VWParticipant")) return 64 ;

        // Array names reuse the code of their element type, so "int", "java.lang.Integer", "[I"
        // and "[Ljava.lang.Integer;" all give 1, and float and long share the code of double (8).
        if( parameterTypeName.equals("[I")) return 1 ;
        if( parameterTypeName.equals("[Z")) return 4 ;
        if( parameterTypeName.equals("[D")) return 8 ;
        if( parameterTypeName.equals("[S")) return 1 ;
        if( parameterTypeName.equals("[F")) return 8 ;
        if( parameterTypeName.equals("[J")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Integer;")) return 1 ;
        if( parameterTypeName.equals("[Ljava.lang.Boolean;")) return 4 ;
        if( parameterTypeName.equals("[Ljava.lang.Double;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Short;")) return 1 ;
        if( parameterTypeName.equals("[Ljava.lang.Float;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Long;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.util.Date;")) return 16 ;
        if( parameterTypeName.equals("[Ljava.lang.String;")) return 2 ;
        if( parameterTypeName.equals("[Lfilenet.vw.api.VWAttachment;")) return 32 ;
        if( parameterTypeName.equals("[Lfilenet.vw.api.VWParticipant;")) return 64 ;

        return -1;
    }
    
    /**
     * Turns a jar entry path into a binary class name; null or empty input gives null.
     */
    private String changeStringToClassName(String className) {
        if( (className==null) || (className.length()<=0) ) return null;
        className = className.replace('/', '.');
        // For example "com/acme/Foo.class" becomes "com.acme.Foo" after the slash replacement and
        // the removal of the six-character suffix; names without the suffix keep their full text.
        if( className.endsWith(".class") ) className = className.substring(0,className.length()-6);
        return className;
    }
    
    /**
     * Each call builds a new loader whose parent is this class's loader, so classes visible to the
     * mediator are resolved through the parent before the jar is searched.
     */
    private ClassLoader getClassLoader(File jarFile) throws Exception{
        URL[] urls = new URL[1];
        urls[0] = jarFile.toURL();
        return new URLClassLoader( urls, getClass().getClassLoader() );
    }
    
    /**
     * Same as the single-file overload, but searches the files in list order; an empty list gives
     * a loader with no URLs of its own.
     */
    private ClassLoader getClassLoader(ArrayList<File> contentList) throws Exception{
        int sz = contentList.size();
        URL[] urls = new URL[sz];
        for( int i=0; i<sz; i++)
            urls[i] = ((contentList.get(i)).toURL());
        return new URLClassLoader( urls, getClass().getClassLoader() );
    }
    
    /**
     * Copies the whole stream into a new temporary ".jar" file and returns it; the caller owns the
     * file and is responsible for removing it.
     */
    private File readContent(final InputStream in) throws IOException {
        final File temp = File.createTempFile("tempfile", ".jar");
        final OutputStream out = new FileOutputStream(temp);
        try {
            final BufferedInputStream bin = new BufferedInputStream(in);
            final byte[] buffer = new byte[8192];
            int bytesRead = 0;
            // read returns -1 only at end of stream, so the loop stops there; a zero-length read
            // writes nothing and reads again.
            do {
                bytesRead = bin.read(buffer,0, buffer.length);
                if (bytesRead > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } while (bytesRead >= 0);
            out.flush();
        } finally {
            // Both streams are closed here even when the copy fails, and close errors are
            // swallowed so they cannot hide the original exception.
            try {
                out.close();
            } catch (Exception e) { };
            if( in != null ) {
                try {
                    in.close();
                } catch (Exception e) { };
            }
        }
        return temp;
    }
    
    /**
     * Sends the pending messages of a channel to the client as a JSON array,
     * or an exit status if the channel no longer exists.
     * 
     * @param channelName is the name of the channel for which data will be fetched.
     * @throws IOException 
     */
    private void doClientPull(String channelName) throws IOException {
        JSONObject ret;
        // A missing channel is reported as a status object, so the client can tell that its
        // channel is gone apart from an empty "data" array when it has no new messages.
        if (!ChannelManager.hasChannel(getSession(), channelName)) {
            ret = new JSONObject();
            ret.put("status", AcceConstant.ScriptExitStatus.Exit_ChannelGone.getValue());
            ret.serialize(response.getWriter());
            return;
        }
        MsgChannel channel = MsgChannel.getChannel(getSession(), channelName);
        JSONArray array = new JSONArray();
        channel.getMessages(array);
        ret = new JSONObject();
        ret.put("data", array);
        ret.serialize(response.getWriter());
        return;
    }
    
    /**
     * Depth-first walk below cd that appends one Name/SymbolicName/Id object per kept subclass; cd
     * itself is never added, and the caller supplies the output array.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseClassDefinition(JSONArray excludeClasses, ClassDefinition cd, JSONArray cdArray,
    Boolean includeSubClasses, Boolean includeHiddenClasses, Boolean excludeIfDisallowsInstances) {
        ClassDefinitionSet cds = cd.get_ImmediateSubclassDefinitions();
        JSONObject obj = null;
        ClassDefinition cd1 = null;
        for (Iterator<ClassDefinition> it = cds.iterator(); it.hasNext(); ) {
            cd1 = it.next();
            // The continue comes before the recursive call, so an excluded symbolic name drops
            // that class and its whole subtree.
            if (excludeClasses.contains(cd1.get_SymbolicName())) {
                continue;
            }
            obj = new JSONObject();
            obj.put("Name", cd1.get_Name());
            obj.put("SymbolicName", cd1.get_SymbolicName());
            obj.put("Id", cd1.get_Id().toString());
            boolean addit = false;
            Boolean isHidden = cd1.get_IsHidden();
            // A visible class is always kept; a hidden class is kept only when hidden classes are
            // requested.
            if( isHidden && includeHiddenClasses ) {
                addit = true;
            }
            else if( ! isHidden ) {
                addit = true;
            }
            // This check runs last and overrides the hidden-class decision, so a class that
            // disallows instances is dropped even if it is visible.
            if( excludeIfDisallowsInstances && ! cd1.get_AllowsInstances() ) {
                addit = false;
            }
            if( addit ) cdArray.add(obj);
            // Recursion does not depend on addit, so subclasses of a hidden or non-instantiable
            // class are still listed when they pass the filters themselves.
            if( includeSubClasses ) {
                parseClassDefinition(excludeClasses,cd1,cdArray,includeSubClasses,includeHiddenClasses,excludeIfDisallowsInstances);
            }
        }
    }

    /**
     * Unfiltered counterpart of parseClassDefinition over class descriptions: every descendant of
     * cd is appended depth-first, parent before children, and cd itself is left out.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseClassDescription(com.fentanix.api.meta.ClassDescription cd, JSONArray cdArray) {
        ClassDescriptionSet cds = cd.get_ImmediateSubclassDescriptions();
        JSONObject obj = null;
        ClassDescription cd1 = null;
        for (Iterator<ClassDescription> it = cds.iterator(); it.hasNext(); ) {
            cd1 = it.next();
            obj = new JSONObject();
            obj.put("Name", cd1.get_Name());
            obj.put("SymbolicName", cd1.get_SymbolicName());
            obj.put("Id", cd1.get_Id().toString());
            cdArray.add(obj);
            parseClassDescription(cd1,cdArray);
        }
    }
    
    private LocalizedString getLocalizedString( String text )
    {
        LocalizedString locStr = Factory.LocalizedString.createInstance();
        locStr.set_LocalizedText(text);
        // The locale is the language part of the current request's locale, for example "en" for a
        // request sent with "en-US".
        locStr.set_LocaleName(this.req.getLocale().getLanguage());

        return locStr;
    }
    
    /**
     * Sets sp as the default of the "StoragePolicy" property on objClassDef and then on every
     * subclass, recursing through the whole hierarchy below it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void setStoragePolicy( ClassDefinition objClassDef,
                                   ObjectStore os, IndependentObject sp ) {
        PropertyDefinitionList objPropDefs = objClassDef.get_PropertyDefinitions();

        Iterator iter = objPropDefs.iterator();
        PropertyDefinition objPropDef = null;
        while ( iter.hasNext() )
        {
            objPropDef = (PropertyDefinition) iter.next();

            String objPropDefSymbolicName = objPropDef.get_SymbolicName();

            // Only the first property with that symbolic name is changed and saved; classes
            // without it are not saved but their subclasses are still visited.
            if ( objPropDefSymbolicName.equals("StoragePolicy") )
            {
                PropertyDefinitionObject objPropDefObj = (PropertyDefinitionObject)objPropDef;
                objPropDefObj.set_PropertyDefaultObject( sp );

                // Each class definition is saved as soon as it changes, so a failure deeper in the
                // hierarchy leaves the classes already handled saved.
                objClassDef.save(RefreshMode.REFRESH);
                break;
            }
        }
        
        ClassDefinitionSet clSet = objClassDef.get_ImmediateSubclassDefinitions();
        Iterator ita = clSet.iterator();
        while( ita.hasNext() ) {
            ClassDefinition ncd = (ClassDefinition) ita.next();
            setStoragePolicy( ncd, os, sp );
        }
    }
    
    /**
     * Writes the topology as nested JSON: domain, then "sites", then "virtualServers", then
     * "servers", each node carrying name, id, its Java API class name and the marker "selectable".
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void getJsonForImportSettingsTree() throws IOException {
        
        PrintWriter writer = response.getWriter();
        
        Domain domain = getDomain();
        String domainName = domain.get_Name();
        String domainId = domain.get_Id().toString();
        
        // OrderedJSONObject keeps keys in insertion order, so each node serializes with name, id,
        // class and value in that order and its child array last; only the domain node carries
        // "root".
        JSONObject jsonDomain = new OrderedJSONObject();
        jsonDomain.put("root", "root");
        jsonDomain.put("name", domainName);
        jsonDomain.put("id", domainId);
        jsonDomain.put("class", Domain.class.getName());
        jsonDomain.put("value", "selectable");
        
        JSONArray jsonSites = new JSONArray();
        jsonDomain.put("sites", jsonSites);
        SiteSet sites = domain.get_Sites();
        Iterator itSites = sites.iterator();
        while (itSites.hasNext()) {
            Site site = (Site) itSites.next();
            
            String siteName = site.get_Name();
            String siteId = site.get_Id().toString();
            
            JSONObject jsonSite = new OrderedJSONObject();
            // Nodes are attached to their parent array before they are filled; this works because
            // the array holds the object reference, so later puts still appear in the output.
            jsonSites.add(jsonSite);
            jsonSite.put("name", siteName);
            jsonSite.put("id", siteId);
            jsonSite.put("class", Site.class.getName());
            jsonSite.put("value", "selectable");
            
            JSONArray jsonVirtualServersArray = new JSONArray();
            jsonSite.put("virtualServers", jsonVirtualServersArray);
            VirtualServerSet virtualServers = site.get_VirtualServers();
            Iterator itVirtualServers = virtualServers.iterator();
            while (itVirtualServers.hasNext()) {
                VirtualServer virtualServer = (VirtualServer) itVirtualServers.next();
                String virtualServerName = virtualServer.get_Name();
                String virtualServerId = virtualServer.get_Id().toString();

                JSONObject jsonVirtualServer = new OrderedJSONObject();
                jsonVirtualServersArray.add(jsonVirtualServer);
                jsonVirtualServer.put("name", virtualServerName);
                jsonVirtualServer.put("id", virtualServerId);
                jsonVirtualServer.put("class", VirtualServer.class.getName());
                jsonVirtualServer.put("value", "selectable");
                
                JSONArray serversArray = new JSONArray();
                jsonVirtualServer.put("servers", serversArray);
                ServerInstanceSet servers = virtualServer.get_ServerInstances();
                Iterator itServers = servers.iterator();
                while (itServers.hasNext()) {
                    ServerInstance server = (ServerInstance) itServers.next();
                    String serverName = server.get_Name();
                    String serverID = server.get_Id().toString();

                    JSONObject jsonServer = new OrderedJSONObject();
                    jsonServer.put("name", serverName);
                    jsonServer.put("id", serverID);
                    jsonServer.put("class", ServerInstance.class.getName());
                    jsonServer.put("value", "selectable");
                    serversArray.add(jsonServer);
                }
            }
        }
        
        // The response body is always a one-element array holding the domain node.
        JSONArray jsonTree = new JSONArray();
        jsonTree.add(jsonDomain);
        jsonTree.serialize();
        jsonTree.serialize(writer);
    }
    
    /**
     * Returns the symbolic name of the immediate superclass, not its Id, and null when the class
     * has no superclass.
     */
    private String getSuperClassId(Scope scope,String classId,PropertyFilter pf) {
        ClassDescription cd = Factory.ClassDescription.fetchInstance(scope, classId, pf);
        ClassDescription p = cd.get_SuperclassDescription();
        if( p == null ) return null;
        return p.get_SymbolicName();
    }
    
    private void getVWVersion(Object vwVersion) throws IOException {
        // The argument must be a String; any other type throws ClassCastException before anything
        // is written to the response.
        VWVersion theVWVersion = new VWVersion( (String)vwVersion );
        JSONObject jobj = new JSONObject();
        jobj.put("IsolatedRegion", theVWVersion.getIsolatedRegion() );
        jobj.put("ServiceName", theVWVersion.getServiceName() );
        jobj.put("ConnectionPoint", theVWVersion.getConnectionPoint() );
        jobj.put("WorkClassId", theVWVersion.getWorkClassId() );
        jobj.put("WorkClassName", theVWVersion.getWorkClassName() );
        jobj.put("WorkSpaceId", theVWVersion.getWorkSpaceId() );
        jobj.put("VersionNumber", theVWVersion.getVersionNum() );
        jobj.serialize(response.getWriter());
    }
    
    /**
     * Definition-based twin of getSuperClassId: fetches the class definition in the given object
     * store and returns its superclass's symbolic name, or null at the top of the hierarchy.
     */
    private String getSuperClassDefinition(ObjectStore os,String classId,PropertyFilter pf) {
        ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classId, null);
        ClassDefinition p = cd.get_SuperclassDefinition();
        if( p == null ) return null;
        return p.get_SymbolicName();
    }
    
    /**
     * Walks up the superclass chain from classObjId and compares Ids, so the result is true when
     * superClassId is the class itself or any ancestor, and false once the chain ends.
     */
    private boolean isSubclassOf(String osId, String classObjId, Id superClassId) {
        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classObjId, null);
        Id currentId = cd.get_Id();
        if( superClassId.equals(currentId) ) return true;

        try {
            ClassDefinition p = cd.get_SuperclassDefinition();
            while(p!=null) {
                currentId = p.get_Id();
                if( superClassId.equals(currentId) ) return true;
                p = p.get_SuperclassDefinition();
            }
        } catch(Exception ex) {
            // Failures while walking the chain are rethrown unchecked with the original exception
            // as the cause.
            throw new RuntimeException(ex);
        }
        return false;
    }
    
    

	/*
	 * Builds a flat JSON list of the event classes a subscription may offer for a given target object
	 * or class. getSubscriptionEventList loads the target and reduces it to boolean flags. It then
	 * walks the immediate subclasses of ObjectChangeEvent and RetrievalEvent and applies a rule per
	 * event class that combines those flags with the subscription type. Each accepted event is turned
	 * into JSON by eventToJSONObject, and DisplayAvailListRecursive appends its whole subclass tree,
	 * so parents always come before their descendants. getDomain is inherited from P8BaseMediator;
	 * getSubscriptionType, isSubclassOf and GetEngineObjectAsJson are helpers of this class.
	 */
	/**
	 * Event class Ids are converted to strings once, so each loop step compares strings; this
	 * works because eventCd.get_Id().toString() produces the same Id string form.
	 */
	private static String GUID_UpdateSecurityEvent = GuidConstants.Class_UpdateSecurityEvent.toString();
	private static String GUID_CustomEvent = GuidConstants.Class_CustomEvent.toString();
	private static String GUID_CheckinEvent = GuidConstants.Class_CheckinEvent.toString();
	private static String GUID_CheckoutEvent = GuidConstants.Class_CheckoutEvent.toString();
	private static String GUID_CancelCheckoutEvent = GuidConstants.Class_CancelCheckoutEvent.toString();
	private static String GUID_PromoteVersionEvent = GuidConstants.Class_PromoteVersionEvent.toString();
	private static String GUID_DemoteVersionEvent = GuidConstants.Class_DemoteVersionEvent.toString();
	private static String GUID_ChangeStateEvent = GuidConstants.Class_ChangeStateEvent.toString();
	private static String GUID_ClassifyCompleteEvent = GuidConstants.Class_ClassifyCompleteEvent.toString();
	private static String GUID_PublishRequestEvent = GuidConstants.Class_PublishRequestEvent.toString();
	private static String GUID_PublishCompleteEvent = GuidConstants.Class_PublishCompleteEvent.toString();
	private static String GUID_TakeFederatedOwnershipEvent = GuidConstants.Class_TakeFederatedOwnershipEvent.toString();
	private static String GUID_FileEvent = GuidConstants.Class_FileEvent.toString();
	private static String GUID_UnfileEvent = GuidConstants.Class_UnfileEvent.toString();
	private static String GUID_CreationEvent = GuidConstants.Class_CreationEvent.toString();
	private static String GUID_ChangeClassEvent = GuidConstants.Class_ChangeClassEvent.toString();
	private static String GUID_FreezeEvent = GuidConstants.Class_FreezeEvent.toString();
	private static String GUID_LockEvent = GuidConstants.Class_LockEvent.toString();
	private static String GUID_UnlockEvent = GuidConstants.Class_UnlockEvent.toString();
	private static String GUID_UpdateEvent = GuidConstants.Class_UpdateEvent.toString();
	
	/**
	 * Checked only in the RetrievalEvent loop, not against ObjectChangeEvent subclasses.
	 */
	private static String GUID_GetContentEvent = GuidConstants.Class_GetContentEvent.toString();
	

	/**
	* Fetches the set of event class definitions that are relevant to the given target object.
	* If subType is null, the subscription type is determined from the subscription object.
	*/
	private JSONArray getSubscriptionEventList(String osId, String subType, String classId, String objId, String subObjId) {
		// Collects every accepted event in visiting order; it is returned as is, and may be empty
		// if no rule matches.
		JSONArray sArray = new JSONArray();

		try {

			JSONObject obj = null;
			EventClassDefinition ecd = null;
			ObjectStore os = Factory.ObjectStore.getInstance(this.getDomain(), new Id(osId));

			// With no explicit type, subObjId must name an existing subscription whose type is
			// then looked up.
			if (subType == null) {
				subType = this.getSubscriptionType(osId, subObjId);
			}
			// A type other than these three leaves all three flags false, so the rules behave as
			// for a non-single-instance, non-all-versions subscription.
			boolean bAllInstanceClass = subType.equals("AllInstances");
			boolean bInstanceObject = subType.equals("SingleInstance");
			boolean bAllVersion = subType.equals("AllVersions");

			// objId may identify either an instance or a class definition; classId only selects
			// the class used to fetch it.
			IndependentObject iObj = os.getObject(classId, new Id(objId));

			// Handled trigger targets: Versionable, VersionSeries, Annotation, Folder, Task,
			// and class definitions of any of these types.

			// Set multi-condition checks as boolean flags in advance
			boolean bTargetObjIsVersionable = false;
			boolean bTargetObjIsClass = false; // class of any type
			boolean bTargetObjIsDocument = false;
			boolean bTargetObjIsFolder = false;
			boolean bTargetObjIsTask = false;
			boolean bTargetObjIsVersionSeries = false;
			boolean bTargetObjIsAnnotation = false;

			// Order matters here: VersionableClassDefinition is tested first, and each later
			// isSubclassOf test is a separate lookup. A class matching none of them leaves only
			// bTargetObjIsClass set, which still qualifies for the unrestricted events.
			if (iObj instanceof ClassDefinition) {
				bTargetObjIsClass = true;
				if (iObj instanceof VersionableClassDefinition){
					bTargetObjIsVersionable = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_Folder)){
					bTargetObjIsFolder = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_VersionSeries)){
					bTargetObjIsVersionSeries = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_CmTask)){
					bTargetObjIsTask = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_Annotation)){
					bTargetObjIsAnnotation = true;
				}
			}
			else if (iObj instanceof Versionable) {
				// A Versionable instance sets both flags, which the Freeze, ChangeClass and
				// content rules depend on.
				bTargetObjIsVersionable = true;
				bTargetObjIsDocument = true;
			}
			else if (iObj instanceof Folder) {
				bTargetObjIsFolder = true;
			}
			else if (iObj instanceof CmTask) {
				bTargetObjIsTask = true;
			}
			else if (iObj instanceof VersionSeries) {
				bTargetObjIsVersionSeries = true;
			}
			else if (iObj instanceof Annotation) {
				bTargetObjIsAnnotation = true;
			}

			// Only immediate subclasses are matched against the GUIDs below; deeper classes are
			// reached only through the recursion after their parent is accepted.
			Id objectChangeEventId = GuidConstants.Class_ObjectChangeEvent;
			ClassDefinition changeEventClass = (ClassDefinition)os.getObject("ClassDefinition", objectChangeEventId);

			// Fetches the property before reading it, so the subclass set is populated before it
			// is read.
			changeEventClass.fetchProperty("ImmediateSubclassDefinitions", null);
			ClassDefinitionSet changeEventClassSet = changeEventClass.get_ImmediateSubclassDefinitions();
			Iterator<ClassDefinition> itChangeEventClassSet = changeEventClassSet.iterator();
					
			while (itChangeEventClassSet.hasNext()) {
				// Elements of the set are class definitions.
				ClassDefinition eventCd = itChangeEventClassSet.next();
				String evtId = eventCd.get_Id().toString();
				eventCd.get_DisplayName();

				// Example: a VersionSeries class target with subType "AllInstances" is skipped,
				// while the same class with "SingleInstance" is offered.
				if (evtId.equals(GUID_UpdateSecurityEvent)) {
					//
					// UpdateSecurityEvent
					//
					if ((bTargetObjIsVersionSeries && !bTargetObjIsClass) || (bTargetObjIsVersionSeries && bTargetObjIsClass && bAllInstanceClass)) {
						// Not offered for version series instances, nor for version series classes with the all-instances option
						continue; // Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_CustomEvent))  {
					// No options for custom events on all versions
					if (!bAllVersion) {
						// The CustomEvent class itself is never added, only its descendants, and
						// none at all for "AllVersions".
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if ( (evtId.equals (GUID_CheckinEvent)) || (evtId.equals (GUID_CheckoutEvent))
							|| (evtId.equals (GUID_CancelCheckoutEvent)) || (evtId.equals (GUID_PromoteVersionEvent))
							|| (evtId.equals (GUID_DemoteVersionEvent)) ) {
					// CheckinEvent, CheckoutEvent, CancelCheckoutEvent, PromoteVersionEvent, DemoteVersionEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsVersionSeries)&&(!bInstanceObject || !bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ChangeStateEvent)) {
					// ChangeStateEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsVersionSeries || bTargetObjIsTask) && !(bInstanceObject && bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ClassifyCompleteEvent) || evtId.equals (GUID_PublishRequestEvent)
							|| evtId.equals (GUID_PublishCompleteEvent) || evtId.equals (GUID_TakeFederatedOwnershipEvent)){
					// ClassifyCompleteEvent, PublishRequestEvent, PublishCompleteEvent, TakeFederatedOwnershipEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable) && !(bInstanceObject && bTargetObjIsClass)) {
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_FileEvent) || evtId.equals (GUID_UnfileEvent)) {
					// FileEvent, UnfileEvent
					if (bTargetObjIsFolder && !(bInstanceObject && bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_CreationEvent)) {
					// CreationEvent
					if (!bInstanceObject){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ChangeClassEvent)) {
					// ChangeClassEvent
					if ((bInstanceObject && bTargetObjIsClass) || !bTargetObjIsVersionable){
						continue; //Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_FreezeEvent) ) {
					// FreezeEvent
					if ((bInstanceObject && bTargetObjIsClass) || (!bTargetObjIsDocument && !bTargetObjIsVersionable)){
						continue; //Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if ( evtId.equals (GUID_LockEvent) || evtId.equals (GUID_UnlockEvent) ) {
					// LockEvent, UnlockEvent
					if (( (bInstanceObject && bTargetObjIsClass) || bTargetObjIsVersionSeries)){
						continue; // Do Nothing  
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_UpdateEvent)) {
					// Uses the same exclusion as UpdateSecurityEvent.
					if ((bTargetObjIsVersionSeries && !bTargetObjIsClass) || (bTargetObjIsVersionSeries && bTargetObjIsClass && bAllInstanceClass)) {
						// Not offered for version series instances, nor for version series classes with the all-instances option
						continue; // Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd) );
					DisplayAvailListRecursive(eventCd, sArray);
				}
				//all other events are offered regardless of the target object
				else {
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
			}
            
			// Only GetContentEvent is considered among retrieval events; every other
			// RetrievalEvent subclass is never added.
			Id objectRetrievalEventId = GuidConstants.Class_RetrievalEvent;
			ClassDefinition retrievalEventClass = (ClassDefinition)os.getObject("ClassDefinition", objectRetrievalEventId);

			retrievalEventClass.fetchProperty("ImmediateSubclassDefinitions", null);
			ClassDefinitionSet retrievalEventClassSet = retrievalEventClass.get_ImmediateSubclassDefinitions();
			Iterator<ClassDefinition> itRetrievalEventClassSet = retrievalEventClassSet.iterator();
						
			while (itRetrievalEventClassSet.hasNext()) {
				ClassDefinition eventCd = itRetrievalEventClassSet.next();
				String evtId = eventCd.get_Id().toString();
				eventCd.get_DisplayName();

				if (evtId.equals(GUID_GetContentEvent)){
					// GetContentEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsAnnotation) && (!bInstanceObject || !bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
			}
			
			return sArray;
		}
		catch (Exception e) {
			// Any failure, including a null subType left after the lookup, is rethrown unchecked
			// and the partial array is discarded.
			throw new RuntimeException(e);
		}
	}

    
    /**
     * Produces the five keys that each list entry carries; EventEngineObj holds the result of
     * GetEngineObjectAsJson for the same class.
     */
    private JSONObject eventToJSONObject(final ClassDefinition eventCd) {
        final JSONObject obj = new JSONObject();
        obj.put("Name",               eventCd.get_Name());
        obj.put("SymbolicName",       eventCd.get_SymbolicName());
        obj.put("DisplayName",        eventCd.get_DisplayName());
        obj.put("Id",                 eventCd.get_Id().toString());
        obj.put("EventEngineObj",     GetEngineObjectAsJson(eventCd));
        return obj;
    }

    
    /**
     * Walks the subclass tree depth-first, appending each descendant before its own children but
     * never eventCd itself. Callers add eventCd first, so the array reads parent, child,
     * grandchild and so on. Recursion depth equals the depth of the class hierarchy.
     */
    private void DisplayAvailListRecursive(final ClassDefinition eventCd, final JSONArray sArray) {
        try {
            ClassDefinitionSet classSet = eventCd.get_ImmediateSubclassDefinitions();
            Iterator<ClassDefinition> it = classSet.iterator();
            while (it.hasNext()) {
                ClassDefinition subClass = it.next();
                sArray.add(eventToJSONObject(subClass));
                DisplayAvailListRecursive(subClass, sArray); 
            }
        }
        catch (Exception ex) {
            // A failure at any depth aborts the whole listing, wrapped as unchecked.
            throw new RuntimeException(ex);
        }
    }


	/*
	 * Builds a JSON array describing the event classes that can be subscribed to for one class
	 * definition in a Content Engine object store. The single method fetches the object store and
	 * class definition, then fetches system event class definitions by symbolic name. It keeps an
	 * event only when the class is versionable or descends from particular base classes, as decided by
	 * the isSubclassOf helper. Custom events gathered by the getCustomEvents helper are
	 * added last. Every entry has the same five keys, and any failure aborts the whole call as a
	 * RuntimeException.
	 * Relies on P8BaseMediator for getDomain; isSubclassOf, GetEngineObjectAsJson and getCustomEvents
	 * are helpers of this class.
	 */
	/**
	 * osId must parse as an Id, and classObjId is passed straight to ClassDefinition.fetchInstance
	 * as the class identifier. The result holds objects with Name, SymbolicName, DisplayName, Id
	 * (as a string) and EventEngineObj, which is built by GetEngineObjectAsJson.
	 */
	private JSONArray buildClassEventList(String osId, String className, String classObjId)
	{
		// Entries are only ever appended, in the order the checks below run, and no check is made
		// for an event already present. Because of this, the position of each block decides the
		// order callers receive.
		JSONArray sArray = new JSONArray();
		
		try
		{
			// A single JSONObject reference is reused, but a fresh object is created before each
			// add, so earlier entries are not overwritten.
			JSONObject obj = null;
			EventClassDefinition ecd = null;
			// The object store and class definition are fetched without a property filter, unlike
			// the event class definitions below.
			ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
			ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classObjId, null);
			
			PropertyFilter pf = new PropertyFilter();
			// Restricts each event fetch to the listed properties. A recursion depth of 1 also
			// brings back the superclass and immediate subclass description objects, but not the
			// descriptions nested under them.
			pf.addIncludeProperty(new FilterElement(null, null, null,"Name Id DisplayName SymbolicName SuperclassDescription ImmediateSubclassDescriptions",null));
			pf.setMaxRecursion(1);
			
			// The same filter instance is reused for every event class fetched in this method.
			ecd = Factory.EventClassDefinition.fetchInstance(os, "CreationEvent", pf);
			// An entry is added only when the fetch returned a non-null definition.
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			ecd = Factory.EventClassDefinition.fetchInstance(os, "DeletionEvent", pf);
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			// Update and query events are offered only when the class does not descend from
			// VersionSeries.
			if (!isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UpdateEvent", pf);
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "QueryEvent", pf);
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			ecd = Factory.EventClassDefinition.fetchInstance(os, "GetObjectEvent", pf);
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			// The property definitions come from the class definition fetched without a filter, so
			// this relies on that fetch returning them.
			PropertyDefinitionList objPropDefs;
			objPropDefs = cd.get_PropertyDefinitions();
			Iterator iter = objPropDefs.iterator();
			PropertyDefinition objPropDef = null;
		
			// The security event applies only to classes that have a Permissions property.
			while (iter.hasNext())
			{
				objPropDef = (PropertyDefinition)iter.next();
				
				objPropDef.get_SymbolicName();
				objPropDef.get_DisplayName();
	
				Id objPropDefPrimaryId = objPropDef.get_PrimaryId();
				// Comparison uses the primary id, so a property with any name matches as long as
				// its primary id equals Prop_Permissions.
				if (objPropDefPrimaryId.equals(GuidConstants.Prop_Permissions))
				{
					ecd = Factory.EventClassDefinition.fetchInstance(os, "UpdateSecurityEvent", pf);
					if (ecd != null)
					{
						obj = new JSONObject();
						obj.put("Name",ecd.get_Name());
						obj.put("SymbolicName",ecd.get_SymbolicName());
						obj.put("DisplayName",ecd.get_DisplayName());
						obj.put("Id",ecd.get_Id().toString());
						obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
						sArray.add(obj);
					}
					// Stopping at the first match means UpdateSecurityEvent is added at most once,
					// however many definitions match.
					break;
				}
			}
			
			// The instanceof test on the fetched definition identifies versionable classes, and
			// these alone get FreezeEvent.
			if (cd instanceof VersionableClassDefinition)
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "FreezeEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Lock and unlock events apply to versionable classes and to subclasses of
			// CustomObject or Folder. The || operator short-circuits, so a versionable class makes
			// no isSubclassOf calls here.
			if (((cd instanceof VersionableClassDefinition)) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)) ||
				(isSubclassOf(osId, classObjId, GuidConstants.Class_Folder)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "LockEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UnlockEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// CmMoveContentEvent is also added again further down for versionable or Annotation
			// classes. If both conditions held, the array would list it twice.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMoveContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// This block adds the checkin, checkout, version promotion and demotion, and
			// state-change events together for versionable classes or VersionSeries subclasses.
			if ((cd instanceof VersionableClassDefinition) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CheckinEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CancelCheckoutEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CheckoutEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "PromoteVersionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "DemoteVersionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeStateEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// ClassifyCompleteEvent is limited to versionable class definitions.
			if (cd instanceof VersionableClassDefinition)
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ClassifyCompleteEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Filing and unfiling events apply only to Folder subclasses.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_Folder))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "FileEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UnfileEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Content retrieval and content move events apply to versionable classes and
			// Annotation subclasses.
			if ((cd instanceof VersionableClassDefinition) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Annotation)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "GetContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMoveContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// ChangeClassEvent applies to any class matching one of the listed roots. Each
			// isSubclassOf call repeats the lookup with the same osId and classObjId, and
			// evaluation stops at the first true test.
			if ((cd instanceof VersionableClassDefinition) || 
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Folder)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DynamicReferentialContainmentRelationship)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_ReferentialContainmentRelationship)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Annotation)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_InstanceSubscription)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_ClassSubscription)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentLifecyclePolicy)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentLifecycleAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_EventAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentClassificationAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Link)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeClassEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// CmTask subclasses get ChangeStateEvent through this separate check. This is
			// independent of the versionable block above, which can add the same event.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_CmTask))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeStateEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Mark-for-deletion and recover events apply to VersionSeries or CustomObject
			// subclasses.
			if ((isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries)) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMarkForDeletionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmRecoverEvent", pf);
				
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			//Custom Events
			JSONArray sCustomEventsArray = new JSONArray();
			// getCustomEvents fills the temporary array, starting from the CustomEvent class id
			// and the fetched class definition. The temporary array is then copied onto the end of
			// the result, keeping its order.
			getCustomEvents(cd, GuidConstants.Class_CustomEvent, sCustomEventsArray);
			
			for (int i = 0; i < sCustomEventsArray.size(); i++)
			{
				sArray.add(sCustomEventsArray.get(i));				
			}
		}
		catch (Exception e)
		{
			// Any exception, including checked ones from the fetches or isSubclassOf, is rethrown
			// unchecked with the original as its cause. No partial list is ever returned.
			throw new RuntimeException(e);
		}
		
		// Consider a class for which only the Folder check holds and which has a Permissions
		// property. The result is Creation, Deletion, Update, Query, GetObject, UpdateSecurity,
		// Lock, Unlock, File, Unfile and ChangeClass events, followed by any custom events.
		return sArray;
	}
	

	/*
	 * Reads event actions, custom event class trees, workflow definitions and subscription details
	 * from an object store and turns them into JSON. Each builder fetches the store by id through the
	 * inherited getDomain() and walks an engine collection. For each item it puts a few scalar fields
	 * into a JSONObject, plus the whole object serialized by GetEngineObjectAsJson. The subscription
	 * helpers each refetch the store and subscription from their id strings, so they share no state
	 * and can be called in any order.
	 */
    
/**
 * Appends one entry per subclass of event class eventId to cdArray, depth-first and pre-order:
 * each subclass is added before its own subclasses, found by recursing on the subclass's id. Only
 * immediate subclasses are read per level, so recursion stops at leaf classes, and eventId itself
 * is never added. cd supplies only the object store. Entries accumulate in the caller's array, so
 * a non-empty array is appended to, not replaced.
 */
private void getCustomEvents(com.fentanix.api.admin.ClassDefinition cd, com.fentanix.api.util.Id eventId, JSONArray cdArray)
{
  // create an EventClassDefinition instance and fetch with the eventId
  
  EventClassDefinition customEventDef = Factory.EventClassDefinition.fetchInstance(cd.getObjectStore(), 
          eventId, null);
  ClassDefinitionSet CustomEventSubclasses = customEventDef.get_ImmediateSubclassDefinitions();
  
  JSONObject obj = null;
  ClassDefinition subclassDef = null;
  for (Iterator<ClassDefinition> it = CustomEventSubclasses.iterator(); it.hasNext();)
  {
    subclassDef = it.next();
    obj = new JSONObject();

    obj.put("Name", subclassDef.get_Name());
    obj.put("SymbolicName", subclassDef.get_SymbolicName());
    obj.put("DisplayName", subclassDef.get_DisplayName());
    obj.put("Id", subclassDef.get_Id().toString());   
    // Besides the summary fields, each entry carries the full class definition as JSON, costing
    // one serialization per subclass.
    obj.put("EventEngineObj", GetEngineObjectAsJson(subclassDef));
    
    cdArray.add(obj);

    // Example: if the base class has subclasses A and B, and A has A1, the array ends up as A, A1,
    // B.
    getCustomEvents(subclassDef, subclassDef.get_Id(), cdArray);
  }    
}

/**
 * Serializes any engine object with the JSON token writer and parses the text into an
 * OrderedJSONObject, so the order the serializer wrote, with properties sorted, survives. The
 * document must be started before serialize, and ended and flushed before the StringWriter is
 * read. EngineRuntimeException passes through unchanged, and any other failure is wrapped in
 * RuntimeException.
 */
private JSONObject GetEngineObjectAsJson(EngineObject eo)
{
  JSONObject jresp = new JSONObject();
  try
  {
    StringWriter writer = new StringWriter();
    TokenWriterJson tokenWriter = new TokenWriterJson(writer, "fetchInstance");

    SerializerContext sCtx = null;
    Serializer ser = GetObjectsResponseSerialization.ENGINE_OBJECT;
    sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);

    sCtx.setShouldSortProperties(true);

    tokenWriter.startDocument();

    ser.serialize(eo, sCtx);

    tokenWriter.endDocument();
    tokenWriter.flush();
    tokenWriter.close();

    // Read only after flush and close, so every buffered token is in the text.
    String s = writer.toString();
    
    jresp = OrderedJSONObject.parse(s);

  } catch (EngineRuntimeException e) {
    throw e;
  } catch (Exception e) {
    throw new RuntimeException(e);
  }
  
  return jresp;
}

/**
 * Lists the object store's event actions with name, display name, id and the serialized object.
 * When bWorkflowEventActionOnly is true, actions that are not WorkflowEventAction instances are
 * skipped; when false, all are kept. A store with no actions yields an empty array. Any failure,
 * from parsing osId to serialization, is wrapped in RuntimeException.
 */
private JSONArray buildSubscriptionEventList(String osId, boolean bWorkflowEventActionOnly)
  {      
    JSONArray sArray = new JSONArray();
    try
    {
        JSONObject obj = null;
        EventClassDefinition ecd = null;
        
        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);

        EventAction eventAction = null;
        com.fentanix.api.collection.EventActionSet EAS = os.get_EventActions();  
        
        for (Iterator<EventAction> it = EAS.iterator(); 
             it.hasNext();) 
        {
          eventAction = it.next();
          boolean addElement = true;
          if(bWorkflowEventActionOnly)
          {            
            if(!(eventAction instanceof WorkflowEventAction))
              addElement = false;
          }
          if(addElement)
          {
            obj = new JSONObject();
            obj.put("Name", eventAction.get_Name()); 
            obj.put("DisplayName", eventAction.get_DisplayName());
            obj.put("Id", eventAction.get_Id().toString());                
            obj.put("EventEngineObj", GetEngineObjectAsJson(eventAction));
            
            sArray.add(obj);        
          }
        }
        return sArray;        
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     }        
  }

   
/**
 * Classifies a subscription. A ClassSubscription always gives AllInstances. Otherwise, if the
 * subscription's class is a subclass of InstanceSubscription, a VersionSeries target gives
 * AllVersions and any other target SingleInstance. A class outside that hierarchy also gives
 * SingleInstance.
 */
private String getSubscriptionType(String osId, String objId)  
  {      
    String subType = "";
    ObjectStore os = null;
    Subscription sub = null;
    Subscribable target = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        if(sub instanceof ClassSubscription)
          {
             //class subscription means "ALL INSTANCES" 
             subType = "AllInstances";            
          }
        else
          {            
            // The check takes the id of the subscription's own class as a string, together with
            // osId.
            String classId = sub.get_ClassDescription().get_Id().toString();            
            if(isSubclassOf(osId, classId, GuidConstants.Class_InstanceSubscription))
            {
              //instance subscription means "ALL VERSIONS" OR "A SINGLE INSTANCE" 
              target = sub.get_SubscriptionTarget();
              if(target instanceof VersionSeries)
                {
                  subType = "AllVersions";   
                }
                else
                {
                  subType = "SingleInstance";             
                }                 
            }
            else //not a subclass of InstanceSubscription                
              subType = "SingleInstance";              
          }        
         return subType; 
        }
      catch(Exception e)
        {
         throw new RuntimeException(e);
        }  
  }

    /**
     * Returns a readable label for a subscription's target, or null when there is no target. A
     * class target gives its display name. A Document, Folder, CustomObject, Annotation or CmTask
     * is fetched again by its id, and the fetched object's name is returned. Any other target is
     * read as a Subscription name. If that cast fails, the RuntimeException naming the
     * subscription is wrapped once more by the outer catch.
     */
    private String getSubscriptionTargetId(String osId, String objId)  
  {      
    ObjectStore os = null;
    Subscription sub = null;
    Subscribable target = null;
    String subTargetId = null;

    String subName = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        // The name is used only to label the error for an unrecognised target.
        subName = sub.get_Name();  
        target = sub.get_SubscriptionTarget();  
        if(target == null)
          {
            return null;
          }
        if(target instanceof ClassDefinition)
          {
            //ClassSubscription type
            subTargetId = ((ClassDefinition)target).get_DisplayName();
          }
        else if(target instanceof Document)
          {
            Id targetId = ((Document)target).get_Id();
            Document doc = (Document) os.fetchObject("Document", targetId, null);
            subTargetId = doc.get_Name();
          }
        else if(target instanceof Folder)
          {
             Id targetId = ((Folder)target).get_Id();
             Folder folder = (Folder) os.fetchObject("Folder", targetId, null);
             subTargetId = folder.get_Name();            
            
          }
        else if(target instanceof CustomObject)
          {
             Id targetId = ((CustomObject)target).get_Id();
             CustomObject customObject = (CustomObject) os.fetchObject("CustomObject", targetId, null);
             subTargetId = customObject.get_Name();
          }
        else if(target instanceof Annotation)
          {
             Id targetId = ((Annotation)target).get_Id();
             Annotation annotation = (Annotation) os.fetchObject("Annotation", targetId, null);
             subTargetId = annotation.get_Name();
          }
        else if(target instanceof CmTask)
          {
             Id targetId = ((CmTask)target).get_Id();
             CmTask task = (CmTask) os.fetchObject("CmTask", targetId, null);
             subTargetId = task.get_Name();
          }
        else if(target instanceof VersionSeries)
          {                      
            Id targetId = ((VersionSeries)target).get_Id();
            VersionSeries versionSeries = (VersionSeries) os.fetchObject("VersionSeries", targetId, null);

            //pickup the first one....                  
            VersionableSet verSet = versionSeries.get_Versions();
            Versionable versionable = null;
            // The body ends in break, so only the first version is read, and an empty set leaves
            // the result null.
            for (Iterator<Versionable> it = verSet.iterator(); it.hasNext();)
              {                        
                versionable = it.next();                        
                subTargetId = ((Document)versionable).get_Name();
                break;
              }
          }
        else //lastly pickup the subscription things..          
          {            
            try
            {
              subTargetId = ((Subscription)target).get_Name();
            } catch(Exception ex) {
              throw new RuntimeException("unknown subscription type!!! Subscription name = " + subName);
            }
          }
        
        return subTargetId; 
     }
    catch(Exception e)
     {
       throw new RuntimeException(e);
     }          
  }  
    
/**
 * True exactly when the subscription is a ClassWorkflowSubscription or an
 * InstanceWorkflowSubscription; every other subscription type gives false.
 */
private boolean getIsWorkflowSubscription(String osId, String objId)
  {
    ObjectStore os = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
      Subscription sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        if(sub instanceof ClassWorkflowSubscription)
          return true;
        if(sub instanceof InstanceWorkflowSubscription)
          return true;
        return false;                 
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     } 
  }
 
/**
 * Lists the object store's workflow definitions with name, raw VWVersion, isolated region number,
 * id and the serialized object. The region is parsed with VWVersion.getIsolatedRegion. When the
 * version string is null or empty, IsolatedRegion is 0 and VWVersion is stored as given.
 */
private JSONArray buildWorkflowDefinitionsList(String osId)
  {      
    JSONArray sArray = new JSONArray();
    try
    {
        JSONObject obj = null;

        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);

        WorkflowDefinition workflowDef = null;
        com.fentanix.api.collection.WorkflowDefinitionSet WFS = os.get_WorkflowDefinitions();
            
        for (Iterator<WorkflowDefinition> it = WFS.iterator(); 
             it.hasNext();) 
        {
          workflowDef = it.next();
          int IRNum = 0;
          String VWVersionStr = workflowDef.get_VWVersion();
          // This check keeps null and empty strings away from the VWVersion parser.
          if (VWVersionStr != null && VWVersionStr.length() > 0) 
          {
            VWVersion vwVersionObj = new VWVersion(VWVersionStr);
            IRNum = vwVersionObj.getIsolatedRegion();
          }          
          obj = new JSONObject();

          obj.put("Name", workflowDef.get_Name());
          obj.put("VWVersion", VWVersionStr);
          obj.put("IsolatedRegion", IRNum);
          obj.put("Id", workflowDef.get_Id().toString());                
          obj.put("WFDefEngineObj", GetEngineObjectAsJson(workflowDef)); 
                
          sArray.add(obj);
        }
        return sArray;      
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     }        
  }    
    

	/*
	 * Handles an ad hoc request that either lists the components assigned to one site or moves chosen
	 * components to a site. The "_Get" branch reads the site and walks the domain's virtual servers,
	 * content caches, text search servers, rendition engine connections and database connections.
	 * Under each database connection it also walks every object store's storage areas and storage
	 * devices, and it builds one nested JSON tree rooted at the site, which it writes to the response.
	 * The "_Set" branch takes the "class" and "id" pairs that tree emits and reassigns each named
	 * object to the site, saving each one on its own. It reports either success or the collected error
	 * messages.
	 * Request handling runs through moveSiteComponents; getDomain(), req and response
	 * are inherited members it relies on for the domain connection, the session used in logging and
	 * the output writer.
	 */
    /**
     * The args value must be a JSONObject with an "operation" string. "_Get" also needs "siteId",
     * and "_Set" needs "siteId" plus a "components" array. When the operation matches neither,
     * nothing is written to the response. Output goes straight to the response writer, so an
     * IOException from it propagates to the caller.
     */
    private @SuppressWarnings("unchecked") void moveSiteComponents(Object args) throws IOException {
        JSONObject jsonArgs = (JSONObject) args;
        // Holds the messages of components whose update failed in "_Set"; it stays empty when
        // every component saved, and that emptiness decides between the error reply and the
        // success reply.
        String errorData = new String();
        String op = (String) jsonArgs.get("operation");
        // The match ignores case, so "_get" or "_GET" takes this branch as well.
        if (op.compareToIgnoreCase("_Get") == 0) {
            String siteId = (String) jsonArgs.get("siteId");
            Domain domain = getDomain();
            // fetchInstance with a null filter goes to the server so the site name can be read; an
            // unknown id raises EngineRuntimeException, which nothing here catches.
            Site site = Factory.Site.fetchInstance(domain, new Id(siteId), null);
            // Every tree node carries "name", "desc" and "value", and group nodes add a "children"
            // array. Leaf nodes add "id" and "class", where "class" is the fully qualified API
            // type name that "_Set" later matches on. OrderedJSONObject keeps keys in the order
            // they are put.
            JSONObject jsonSite = new OrderedJSONObject();
            jsonSite.put("root", "root");
            jsonSite.put("name", site.get_Name());
            jsonSite.put("desc", "MoveSiteComponents_Node_Site");
            jsonSite.put("id", siteId);
            jsonSite.put("class", Site.class.getName());
            jsonSite.put("value", "selectable");
            // Only group nodes that end up with at least one member are added here, so the root's
            // children list can be empty when the site owns nothing.
            JSONArray jsonChildren = new JSONArray();
            jsonSite.put("children", jsonChildren);

            // Virtual Servers
            VirtualServerSet vsSet = site.get_VirtualServers();
            // The group node is built before the loop and holds its children array by reference,
            // so entries added to jsonVSs later still appear inside jsonVSSet.
            JSONObject jsonVSSet = new OrderedJSONObject();
            jsonVSSet.put("name", VirtualServerSet.class.getName());
            jsonVSSet.put("desc", "MoveSiteComponents_Node_VirtualServerSet");
            jsonVSSet.put("value", "selectable");
            JSONArray jsonVSs = new JSONArray();
            jsonVSSet.put("children", jsonVSs);
            // Each virtual server's own site id is still compared with siteId, and only exact,
            // case-sensitive string matches of Id.toString() are kept.
            Iterator itVSSet = vsSet.iterator();
            while (itVSSet.hasNext()) {
                VirtualServer vs = (VirtualServer) itVSSet.next();
                Site vsSite = vs.get_Site();
                String vssId = vsSite.get_Id().toString();
                if (vssId.equals(siteId) == true) {
                    JSONObject jsonVS = new OrderedJSONObject();
                    // The entry is added to the array before its fields are filled; this works
                    // because the array holds the same object reference.
                    jsonVSs.add(jsonVS);
                    jsonVS.put("name", vs.get_Name());
                    jsonVS.put("id", vs.get_Id().toString());
                    jsonVS.put("class", VirtualServer.class.getName());
                    jsonVS.put("value", "selectable");
                }
            }
            // An empty group is left out, so the client never sees a branch with no children.
            if (jsonVSs.isEmpty() == false) {
                jsonChildren.add(jsonVSSet);
            }

            // Content Caches
            ContentCacheAreaSet ccaches = domain.get_ContentCacheAreas();
            JSONObject jsonCCSet = new OrderedJSONObject();
            jsonCCSet.put("name", ContentCacheAreaSet.class.getName());
            jsonCCSet.put("desc", "MoveSiteComponents_Node_ContentCacheAreaSet");
            jsonCCSet.put("value", "selectable");
            JSONArray jsonCCs = new JSONArray();
            jsonCCSet.put("children", jsonCCs);
            Iterator itCCacheSet = ccaches.iterator();
            while (itCCacheSet.hasNext()) {
                ContentCacheArea ccache = (ContentCacheArea) itCCacheSet.next();
                Site ccSite = ccache.get_Site();
                String ccsId = ccSite.get_Id().toString();
                if (ccsId.equals(siteId) == true) {
                    JSONObject jsonCC = new OrderedJSONObject();
                    jsonCCs.add(jsonCC);
                    // Content caches and the later components are labelled with their display
                    // name, whereas virtual servers use get_Name.
                    jsonCC.put("name", ccache.get_DisplayName());
                    jsonCC.put("id", ccache.get_Id().toString());
                    jsonCC.put("class", ContentCacheArea.class.getName());
                    jsonCC.put("value", "selectable");
                }
            }
            if (jsonCCs.isEmpty() == false) {
                jsonChildren.add(jsonCCSet);
            }

            // Full text search servces
            CmTextSearchServerSet txtServs = domain.get_TextSearchServers();
            JSONObject jsonCSSSet = new OrderedJSONObject();
            jsonCSSSet.put("name", CmTextSearchServerSet.class.getName());
            jsonCSSSet.put("desc", "MoveSiteComponents_Node_CmTextSearchServerSet");
            jsonCSSSet.put("value", "selectable");
            JSONArray jsonCSSs = new JSONArray();
            jsonCSSSet.put("children", jsonCSSs);
            Iterator itTXTServs = txtServs.iterator();
            while (itTXTServs.hasNext()) {
                CmTextSearchServer txtServ = (CmTextSearchServer) itTXTServs.next();
                Site tsSite = txtServ.get_Site();
                String tssId = tsSite.get_Id().toString();
                if (tssId.endsWith(siteId) == true) {
                    JSONObject jsonCSS = new OrderedJSONObject();
                    jsonCSSs.add(jsonCSS);
                    jsonCSS.put("name", txtServ.get_DisplayName());
                    jsonCSS.put("id", txtServ.get_Id().toString());
                    jsonCSS.put("class", CmTextSearchServer.class.getName());
                    jsonCSS.put("value", "selectable");
                }
            }
            // The text search group joins the tree only when at least one server was kept.
            if (jsonCSSs.isEmpty() == false) {
               jsonChildren.add(jsonCSSSet);
            }

            // P8 rendition engine connections
            JSONObject jsonRESet = new OrderedJSONObject();
            JSONArray jsonREs = new JSONArray();
            jsonRESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonRESet.put("desc", "MoveSiteComponents_Node_RenditionEngineConnectionSet");
            jsonRESet.put("value", "selectable");
            jsonRESet.put("children", jsonREs);
            RenditionEngineConnectionSet reSet = domain.get_RenditionEngineConnections();
            JSONObject jsonP8RESet = new OrderedJSONObject();
            // Both subgroups reuse the RenditionEngineConnectionSet class name as "name", so the
            // "desc" key is the only thing that tells the P8 subgroup from the DITA one.
            jsonP8RESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonP8RESet.put("desc", "MoveSiteComponents_Node_P8RenditionEngineConnectionSet");
            jsonP8RESet.put("value", "selectable");
            JSONArray jsonP8REs = new JSONArray();
            jsonP8RESet.put("children", jsonP8REs);
            Iterator itRESet = reSet.iterator();
            while (itRESet.hasNext()) {
                RenditionEngineConnection re = (RenditionEngineConnection) itRESet.next();
                Site reSite = re.get_Site();
                String resid = reSite.get_Id().toString();
                if (resid.equals(siteId) == true) {
                    JSONObject jsonRE = new OrderedJSONObject();
                    jsonP8REs.add(jsonRE);
                    jsonRE.put("name", re.get_DisplayName());
                    jsonRE.put("id", re.get_Id().toString());
                    jsonRE.put("class", RenditionEngineConnection.class.getName());
                    jsonRE.put("value", "selectable");
                }
            }
            if (jsonP8REs.isEmpty() == false) {
                jsonREs.add(jsonP8RESet);
            }

            // DITA rendition engine connections
            DITARenditionEngineConnectionSet ditareSet = domain.get_DITARenditionEngineConnections();
            JSONObject jsonDITARESet = new OrderedJSONObject();
            jsonDITARESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonDITARESet.put("desc", "MoveSiteComponents_Node_DITARenditionEngineConnectionSet");
            jsonDITARESet.put("value", "selectable");
            JSONArray jsonDITAREs = new JSONArray();
            jsonDITARESet.put("children", jsonDITAREs);
            Iterator itDITARESet = ditareSet.iterator();
            while (itDITARESet.hasNext()) {
                DITARenditionEngineConnection ditare = (DITARenditionEngineConnection) itDITARESet.next();
                Site ditareSite = ditare.get_Site();
                String ditaresid = ditareSite.get_Id().toString();
                if (ditaresid.equals(siteId) == true) {
                    JSONObject jsonRE = new OrderedJSONObject();
                    jsonDITAREs.add(jsonRE);
                    jsonRE.put("name", ditare.get_DisplayName());
                    jsonRE.put("id", ditare.get_Id().toString());
                    jsonRE.put("class", DITARenditionEngineConnection.class.getName());
                    jsonRE.put("value", "selectable");
                }
            }
            if (jsonDITAREs.isEmpty() == false) {
                jsonREs.add(jsonDITARESet);
            }
            // The parent group is attached when either subgroup has entries. For example, with no
            // P8 connections and one DITA connection for the site, the tree gets a rendition group
            // whose only child is the DITA subgroup.
            if ((jsonDITAREs.isEmpty() == false) ||
                (jsonP8REs.isEmpty() == false)) {
                jsonChildren.add(jsonRESet);
            }

            // Database connections, object stores, storage areas, and advanced storage
            CmDatabaseConnectionSet dbConns = domain.get_DatabaseConnections();
            JSONObject jsonDBCSet = new OrderedJSONObject();
            jsonDBCSet.put("name", CmDatabaseConnectionSet.class.getName());
            jsonDBCSet.put("desc", "MoveSiteComponents_Node_CmDatabaseConnectionSet");
            jsonDBCSet.put("value", "selectable");
            JSONArray jsonDBCs = new JSONArray();
            jsonDBCSet.put("children", jsonDBCs);
            // The storage groups form this hierarchy: Storage holds AdvancedStorage and
            // StorageAreaSet. AdvancedStorage holds AdvancedStorageAreas and
            // AdvancedStorageDevices, and the latter holds the OpenStack, S3 and file system
            // device groups. Each of these in turn holds one node per object store.
            JSONObject jsonStorage = new OrderedJSONObject();
            jsonStorage.put("name", "Storage");
            jsonStorage.put("desc", "MoveSiteComponents_Node_Storage");
            jsonStorage.put("value", "selectable");
            JSONArray jsonStores = new JSONArray();
            jsonStorage.put("children", jsonStores);
            JSONObject jsonAdvStorage = new OrderedJSONObject();
            jsonAdvStorage.put("name","AdvancedStorage");
            jsonAdvStorage.put("desc", "MoveSiteComponents_Node_AdvancedStorage");
            jsonAdvStorage.put("value", "selectable");
            JSONArray jsonAdvStores = new JSONArray();
            jsonAdvStorage.put("children", jsonAdvStores);
            JSONObject jsonASDSet = new OrderedJSONObject();
            jsonASDSet.put("name", "AdvancedStorageDevices");
            jsonASDSet.put("desc", "MoveSiteComponents_Node_AdvancedStorageDeviceSet");
            jsonASDSet.put("value", "selectable");
            JSONArray jsonASDs = new JSONArray();
            jsonASDSet.put("children", jsonASDs);
            JSONObject jsonOPDSet = new OrderedJSONObject();
            jsonOPDSet.put("name", "OpenStackDevices");
            jsonOPDSet.put("desc", "MoveSiteComponents_Node_OpenStackDeviceSet");
            jsonOPDSet.put("value", "selectable");
            JSONArray jsonOSOPDs = new JSONArray();
            jsonOPDSet.put("children", jsonOSOPDs);
            JSONObject jsonAS3DSet = new OrderedJSONObject();
            jsonAS3DSet.put("name", "AmazonS3Devices");
            jsonAS3DSet.put("desc", "MoveSiteComponents_Node_S3DeviceSet");
            jsonAS3DSet.put("value", "selectable");
            JSONArray jsonAS3Ds = new JSONArray();
            jsonAS3DSet.put("children", jsonAS3Ds);
            JSONObject jsonFSDSet = new OrderedJSONObject();
            jsonFSDSet.put("name", "FileSystemDevices");
            jsonFSDSet.put("desc", "MoveSiteComponents_Node_FileSystemDeviceSet");
            jsonFSDSet.put("value", "selectable");
            JSONArray jsonOSFSDs = new JSONArray();
            jsonFSDSet.put("children", jsonOSFSDs);
            JSONObject jsonASASet = new OrderedJSONObject();
            jsonASASet.put("name", "AdvancedStorageAreas");
            jsonASASet.put("desc", "MoveSiteComponents_Node_AdvancedStorageAreaSet");
            jsonASASet.put("value", "selectable");
            JSONArray jsonOSASAs = new JSONArray();
            jsonASASet.put("children", jsonOSASAs);
            JSONObject jsonSASet = new OrderedJSONObject();
            jsonSASet.put("name", StorageAreaSet.class.getName());
            jsonSASet.put("desc", "MoveSiteComponents_Node_StorageAreaSet");
            jsonSASet.put("value", "selectable");
            JSONArray jsonOSSAs = new JSONArray();
            jsonSASet.put("children", jsonOSSAs);
            // The object store scan below sits outside the connection's site check, so storage
            // under a connection at another site is still listed when the storage area or device
            // itself matches siteId.
            Iterator itDBConns = dbConns.iterator();
            while (itDBConns.hasNext()) {
                CmDatabaseConnection dbConn = (CmDatabaseConnection) itDBConns.next();
                Site dbSite = dbConn.get_Site();
                String sId = dbSite.get_Id().toString();
                if (sId.equals(siteId)) {
                    JSONObject jsonDBC = new OrderedJSONObject();
                    jsonDBCs.add(jsonDBC);
                    jsonDBC.put("name", dbConn.get_DisplayName());
                    jsonDBC.put("id", dbConn.get_Id().toString());
                    jsonDBC.put("class", CmDatabaseConnection.class.getName());
                    jsonDBC.put("value", "selectable");
                }
                ObjectStoreSet osSet = dbConn.get_ObjectStores();
                Iterator itOSSet = osSet.iterator();
                while (itOSSet.hasNext()) {
                    ObjectStore os = (ObjectStore) itOSSet.next();
                    Site osSite = os.get_Site();
                    String ossId = osSite.get_Id().toString();
                    if (ossId.equals(siteId)) {
                    }
                    // The object store display name labels each per-store node, so the same store
                    // name can appear under several storage groups.
                    String osName = os.get_DisplayName();

                    StorageAreaSet saSet = os.get_StorageAreas();
                    // Each object store gets two candidate nodes, one for plain storage areas and
                    // one for advanced ones; each is attached only if it receives at least one
                    // area.
                    JSONObject jsonOSSA = new OrderedJSONObject();
                    JSONArray jsonSAs = new JSONArray();
                    jsonOSSA.put("name", osName);
                    jsonOSSA.put("desc", "MoveSiteComponents_Node_ObjectStore_StorageAreas");
                    jsonOSSA.put("value", "selectable");
                    jsonOSSA.put("children", jsonSAs);
                    JSONObject jsonOSASA = new OrderedJSONObject();
                    JSONArray jsonASAs = new JSONArray();
                    jsonOSASA.put("name", osName);
                    jsonOSASA.put("desc", "MoveSiteComponents_Node_ObjectStore_AdvStorageAreas");
                    jsonOSASA.put("value", "selectable");
                    jsonOSASA.put("children", jsonASAs);
                    Iterator itSASet = saSet.iterator();
                    while (itSASet.hasNext()) {
                        StorageArea sa = (StorageArea) itSASet.next();
                        // The symbolic class name picks the list: exactly "CmAdvancedStorageArea"
                        // goes to the advanced list, and every other storage area class goes to
                        // the plain list, tagged with the StorageArea type name.
                        String className = sa.getClassName();
                        Site saSite = sa.get_Site();
                        String sasId = saSite.get_Id().toString();
                        if (sasId.endsWith(siteId)) {
                            JSONObject jsonSA;
                            if (className.compareTo("CmAdvancedStorageArea") == 0) {
                                jsonSA = new OrderedJSONObject();
                                jsonASAs.add(jsonSA);
                                jsonSA.put("name", sa.get_DisplayName());
                                jsonSA.put("id", sa.get_Id().toString());
                                // Storage areas and devices belong to an object store, so the
                                // entry records "osId"; "_Set" needs it to build the object store
                                // reference before it can reach the area.
                                jsonSA.put("osId", os.get_Id().toString());
                                jsonSA.put("class", CmAdvancedStorageArea.class.getName());
                                jsonSA.put("value", "selectable");
                            } else {
                                jsonSA = new OrderedJSONObject();
                                jsonSAs.add(jsonSA);
                                jsonSA.put("name", sa.get_DisplayName());
                                jsonSA.put("id", sa.get_Id().toString());
                                jsonSA.put("osId", os.get_Id().toString());
                                jsonSA.put("class", StorageArea.class.getName());
                                jsonSA.put("value", "selectable");
                            }
                        }
                    }
                    if (jsonSAs.isEmpty() == false) {
                        jsonOSSAs.add(jsonOSSA);
                    }
                    if (jsonASAs.isEmpty() == false) {
                        jsonOSASAs.add(jsonOSASA);
                    }

                    // Open Stack storage devices
                    SearchSQL sql = new SearchSQL("SELECT * FROM [CmOpenStackStorageDevice]");
                    SearchScope scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet opdResult = scope.fetchObjects(sql, null, null, null);
                    Iterator itOPS = opdResult.iterator();
                    // The per-store node is built only when the query returned rows, but it is
                    // attached only when at least one of those devices matched the site.
                    if (opdResult.isEmpty() == false) {
                        JSONObject jsonOSOPD = new OrderedJSONObject();
                        JSONArray jsonOPDs = new JSONArray();
                        jsonOSOPD.put("name", osName);
                        jsonOSOPD.put("desc", "MoveSiteComponents_Node_ObjectStore_OpenStackDevices");
                        jsonOSOPD.put("value", "selectable");
                        jsonOSOPD.put("children", jsonOPDs);
                        while (itOPS.hasNext()) {
                            CmOpenStackStorageDevice opd = (CmOpenStackStorageDevice) itOPS.next();
                            Site opdSite = opd.get_Site();
                            String opdSId = opdSite.get_Id().toString();
                            if (opdSId.endsWith(siteId)) {
                                JSONObject jsonOPD = new OrderedJSONObject();
                                jsonOPDs.add(jsonOPD);
                                jsonOPD.put("name", opd.get_DisplayName());
                                jsonOPD.put("id", opd.get_Id().toString());
                                jsonOPD.put("osId", os.get_Id().toString());
                                jsonOPD.put("class", CmOpenStackStorageDevice.class.getName());
                                jsonOPD.put("value", "selectable");
                            }
                        }
                        if (jsonOPDs.isEmpty() == false) {
                            jsonOSOPDs.add(jsonOSOPD);
                        }
                    }

                    // Amazon S3 storage devices
                    sql = new SearchSQL("SELECT * FROM [CmS3StorageDevice]");
                    scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet as3dResult = scope.fetchObjects(sql, null, null, null);
                    Iterator itAS3 = as3dResult.iterator();
                    if (as3dResult.isEmpty() == false) {
                        JSONObject jsonAS3D = new OrderedJSONObject();
                        JSONArray jsonAAS3Ds = new JSONArray();
                        jsonAS3D.put("name", osName);
                        jsonAS3D.put("desc", "MoveSiteComponents_Node_ObjectStore_S3Devices");
                        jsonAS3D.put("value", "selectable");
                        jsonAS3D.put("children", jsonAAS3Ds);
                        while (itAS3.hasNext()) {
                            CmS3StorageDevice as3d = (CmS3StorageDevice) itAS3.next();
                            Site as3dSite = as3d.get_Site();
                            String as3dSId = as3dSite.get_Id().toString();
                            if (as3dSId.endsWith(siteId)) {
                                JSONObject jsonOAS3D = new OrderedJSONObject();
                                jsonAAS3Ds.add(jsonOAS3D);
                                jsonOAS3D.put("name", as3d.get_DisplayName());
                                jsonOAS3D.put("id", as3d.get_Id().toString());
                                jsonOAS3D.put("osId", os.get_Id().toString());
                                jsonOAS3D.put("class", CmS3StorageDevice.class.getName());
                                jsonOAS3D.put("value", "selectable");
                            }
                        }
                        if (jsonAAS3Ds.isEmpty() == false) {
                            jsonAS3Ds.add(jsonAS3D);
                        }
                    }

                    // File system storage devices
                    sql = new SearchSQL("SELECT * FROM [CmFileSystemStorageDevice]");
                    scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet fsdResult = scope.fetchObjects(sql, null, null, null);
                    Iterator itFSD = fsdResult.iterator();
                    if (fsdResult.isEmpty() == false) {
                        JSONObject jsonOSFSD = new OrderedJSONObject();
                        JSONArray jsonFSDs = new JSONArray();
                        jsonOSFSD.put("name", osName);
                        jsonOSFSD.put("desc", "MoveSiteComponents_Node_ObjectStore_FileSystemDevices");
                        jsonOSFSD.put("value", "selectable");
                        jsonOSFSD.put("children", jsonFSDs);
                        while (itFSD.hasNext()) {
                            CmFileSystemStorageDevice fsd = (CmFileSystemStorageDevice) itFSD.next();
                            Site fsdSite = fsd.get_Site();
                            String fsdSId = fsdSite.get_Id().toString();
                            if (fsdSId.endsWith(siteId)) {
                                JSONObject jsonFSD = new OrderedJSONObject();
                                jsonFSDs.add(jsonFSD);
                                jsonFSD.put("name", fsd.get_DisplayName());
                                jsonFSD.put("id", fsd.get_Id().toString());
                                jsonFSD.put("osId", os.get_Id().toString());
                                jsonFSD.put("class", CmFileSystemStorageDevice.class.getName());
                                jsonFSD.put("value", "selectable");
                            }
                        }
                        if (jsonFSDs.isEmpty() == false) {
                            jsonOSFSDs.add(jsonOSFSD);
                        }
                    }
                }
            }
            // Groups are attached bottom-up once all connections are scanned. Each parent's
            // emptiness check must come after its children are added: the jsonStores check further
            // down depends on the AdvancedStorage and StorageAreaSet additions that come before
            // it.
            if (jsonDBCs.isEmpty() == false) {
                jsonChildren.add(jsonDBCSet);
            }
            // Advanced storage areas from all object stores are gathered under one
            // AdvancedStorageAreas node, which is the first child of AdvancedStorage when present.
            if (jsonOSASAs.isEmpty() == false) {
                jsonAdvStores.add(jsonASASet);
            }
            // The three device groups are added in a fixed order, OpenStack then S3 then file
            // system, and that order is how they appear under AdvancedStorageDevices.
            if (jsonOSOPDs.isEmpty() == false) {
                jsonASDs.add(jsonOPDSet);
            }
            if (jsonAS3Ds.isEmpty() == false) {
                jsonASDs.add(jsonAS3DSet);
            }
            if (jsonOSFSDs.isEmpty() == false) {
                jsonASDs.add(jsonFSDSet);
            }
            // The device set joins AdvancedStorage when any device kind has entries. For example,
            // a single matching S3 device yields Storage, then AdvancedStorage, then
            // AdvancedStorageDevices, then AmazonS3Devices, then the store node, then the device.
            if ((jsonOSOPDs.isEmpty() == false) ||
                (jsonOSFSDs.isEmpty() == false) ||
                (jsonAS3Ds.isEmpty() == false)) {
                jsonAdvStores.add(jsonASDSet);
            }
            // AdvancedStorage is attached when there are advanced areas or any device. This
            // repeats the same three device checks, plus the area check, rather than testing
            // jsonASDs.
            if ((jsonOSASAs.isEmpty() == false) ||
                (jsonOSOPDs.isEmpty() == false) ||
                (jsonOSFSDs.isEmpty() == false) ||
                (jsonAS3Ds.isEmpty() == false)) {
                jsonStores.add(jsonAdvStorage);
            }
            // Plain storage areas are added after AdvancedStorage, so when both exist the Storage
            // node lists AdvancedStorage first.
            if (jsonOSSAs.isEmpty() == false) {
                jsonStores.add(jsonSASet);
            }
            if (jsonStores.isEmpty() == false) {
                jsonChildren.add(jsonStorage);
            }

            // Convert the object tree to JSON and send it as the response,
            // with the site as the only element of the array.
            JSONArray jsonTree = new JSONArray();
            jsonTree.add(jsonSite);
            jsonTree.serialize();
            // The response body is a JSON array holding the single site node, written to the
            // response writer.
            jsonTree.serialize(response.getWriter());
        } else if (op.compareToIgnoreCase("_Set") == 0) {
            Domain domain = getDomain();
            String siteId = (String) jsonArgs.get("siteId");
            // getInstance makes a site reference without a server round trip, which is enough
            // because the site is only used as the new value for set_Site.
            Site site = Factory.Site.getInstance(domain, new Id(siteId));
            // Each component is an object with "class" and "id" and an optional "osId". "class"
            // must equal a fully qualified type name exactly as "_Get" emits it, otherwise no
            // branch matches and the component is skipped with no error.
            JSONArray components = (JSONArray) jsonArgs.get("components");
            Iterator it = components.iterator();
            while (it.hasNext()) {
                JSONObject component = (JSONObject) it.next();
                String cls = (String) component.get("class");
                String id = (String) component.get("id");
                @SuppressWarnings("unused")
                String name = (String) component.get("name");
                ObjectStore os = null;
                // Only storage areas and devices carry "osId"; for other components os stays null,
                // and the branches for those components never use it.
                String osId = (String) component.get("osId");
                if (osId != null) {
                    os = Factory.ObjectStore.getInstance(domain, new Id(osId));
                }
                // Each component is saved inside its own try, so a failed save is recorded and the
                // loop goes on with the rest; earlier successful saves stay in place.
                try {
                    if (cls.equals(VirtualServer.class.getName())) {
                        VirtualServer vs = Factory.VirtualServer.getInstance(domain, new Id(id));
                        vs.set_Site(site);
                        // NO_REFRESH saves the site change without reading property values back,
                        // since nothing further is read from the object.
                        vs.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(ContentCacheArea.class.getName())) {
                        ContentCacheArea cca = Factory.ContentCacheArea.getInstance(domain, new Id(id));
                        cca.set_Site(site);
                        cca.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmTextSearchServer.class.getName())) {
                        CmTextSearchServer css = Factory.CmTextSearchServer.getInstance(domain, new Id(id));
                        css.set_Site(site);
                        // For text search servers the affinity group is cleared in the same save
                        // as the site change.
                        css.set_AffinityGroup(null);
                        css.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(RenditionEngineConnection.class.getName())) {
                        RenditionEngineConnection re = Factory.RenditionEngineConnection.getInstance(domain, new Id(id));
                        re.set_Site(site);
                        re.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(DITARenditionEngineConnection.class.getName())) {
                        DITARenditionEngineConnection ditare = Factory.DITARenditionEngineConnection.getInstance(domain, new Id(id));
                        ditare.set_Site(site);
                        ditare.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmDatabaseConnection.class.getName())) {
                        CmDatabaseConnection dbc = Factory.CmDatabaseConnection.getInstance(domain, new Id(id));
                        dbc.set_Site(site);
                        // REFRESH brings property values back after the save. The object came from
                        // getInstance with nothing fetched, and the loop below reads its object
                        // stores from it.
                        dbc.save(RefreshMode.REFRESH);

                        // Object stores, index areas
                        ObjectStoreSet osSet = dbc.get_ObjectStores();
                        Iterator itOSSet = osSet.iterator();
                        while (itOSSet.hasNext()) {
                            // The os variable is reused here for each store of the connection, so
                            // the "osId" given for this component is not used in this branch.
                            os = (ObjectStore) itOSSet.next();
                            os.get_Site();
                            // Every index area of every object store on the moved connection is
                            // assigned to the same site, with its affinity group cleared, and each
                            // is saved separately.
                            IndexAreaSet iaSet = os.get_IndexAreas();
                            Iterator itIdx = iaSet.iterator();
                            while (itIdx.hasNext()) {
                                CmTextSearchIndexArea  ia = (CmTextSearchIndexArea) itIdx.next();
                                ia.set_Site(site);
                                ia.set_AffinityGroup(null);
                                ia.save(RefreshMode.NO_REFRESH);
                            }


                        }
                    } else if (cls.equals(CmAdvancedStorageArea.class.getName())) {
                        // Advanced storage areas and the three device kinds are fetched from the
                        // object store with a server round trip, while plain storage areas use
                        // getInstance. Both need the os built from "osId".
                        CmAdvancedStorageArea sa = Factory.CmAdvancedStorageArea.fetchInstance(os, new Id(id), null);
                        sa.set_Site(site);
                        sa.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(StorageArea.class.getName())) {
                        StorageArea sa = Factory.StorageArea.getInstance(os, new Id(id));
                        sa.set_Site(site);
                        sa.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmOpenStackStorageDevice.class.getName())) {
                        CmOpenStackStorageDevice opd = Factory.CmOpenStackStorageDevice.fetchInstance(os, new Id(id), null);
                        opd.set_Site(site);
                        opd.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmS3StorageDevice.class.getName())) {
                        CmS3StorageDevice as3d = Factory.CmS3StorageDevice.fetchInstance(os, new Id(id), null);
                        as3d.set_Site(site);
                        as3d.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmFileSystemStorageDevice.class.getName())) {
                        CmFileSystemStorageDevice fsd = Factory.CmFileSystemStorageDevice.fetchInstance(os, new Id(id), null);
                        fsd.set_Site(site);
                        fsd.save(RefreshMode.NO_REFRESH);
                    }
                } catch (EngineRuntimeException e) {
                    // The failure is logged against the session, and its message is appended with
                    // a blank line after it. For example, two failures "A" and "B" give
                    // "A\n\nB\n\n".
                    ACCELogger.logInfo(this, "moveSiteComponents_Set", req.getSession(), e.getMessage());
                    errorData += e.getMessage() + "\n\n";
                }
            }

            // The reply is {"hasError":true,"errorData":...} if any component failed, otherwise
            // {"data":"success"}. An error reply can still follow a partial move, since components
            // before and after the failure were saved.
            JSONObject ret = new JSONObject();
            if (errorData.length() > 0) {
                ret.put("hasError", true);
                ret.put("errorData", errorData);
            } else {
                ret.put("data", "success");
            }
            ret.serialize(response.getWriter());
        }
    }

	/*
	 * Helpers for a mediator that edits FileNet Content Engine metadata: JSON objects are turned into
	 * engine objects (index definitions, property definitions, directory configurations) through the
	 * engine's JSON token reader and deserializer, and class definitions are changed by finding,
	 * creating or removing property definitions and by setting localized choice names. The
	 * deserializing helpers need the connection from getConnection() in P8BaseMediator; the other
	 * helpers work only on their arguments. Most changes stay in memory: only
	 * deletePropertyDefinitions saves, so callers must save the objects they pass in.
	 * These helpers use no fields, so they share no state and need no particular call order.
	 */

    // Removes the named property definitions from every subclass, walking the class tree recursively.
    private void deletePropertyDefinitions(ClassDefinition cd, ArrayList deletedPDs) {
        // Only the subclasses are edited; the class passed in is never changed itself, and the
        // recursive call below reaches deeper levels.
        ClassDefinitionSet cdl = cd.get_ImmediateSubclassDefinitions();
        ClassDefinition cd1 = null;
        Iterator<ClassDefinition> it = cdl.iterator();
        while (it.hasNext()) {
            cd1 = it.next();
            Collection pdld = new ArrayList();
            PropertyDefinitionList pdl = cd1.get_PropertyDefinitions();
            for (int i = 0; i <= pdl.size() - 1; i++) {
                PropertyDefinition pd = (PropertyDefinition) pdl.get(i);
                String name = pd.get_SymbolicName();
                // indexOf compares with equals, so names match case-sensitively: "Title" in
                // deletedPDs does not remove a property named "TITLE".
                int ndx = deletedPDs.indexOf(name);
                if (ndx != -1) {
                    pdld.add(pd);
                }
            }
            // Matches are gathered first and removed in one call, so the list is not shrunk while
            // the index loop above is still reading it.
            boolean pdsRemoved = pdl.removeAll(pdld);
            if (pdsRemoved) {
                // Saving only when something was removed avoids a server round trip for subclasses
                // that were not changed.
                cd1.save(RefreshMode.REFRESH);
            }
            // Recursion comes after the save, so each subclass is saved before its own subclasses
            // are processed.
            deletePropertyDefinitions(cd1, deletedPDs);
        }
    }

    // Sets the display name for the given locale on the matching choice, searching nested choice lists too.
    private void processChoiceList(com.fentanix.api.collection.ChoiceList clist, String _choice, String _locale, String _value) {
        Iterator<Choice> it = clist.iterator();
        while (it.hasNext()) {
            Choice c = it.next();
            // A choice is matched by the text of its Id, ignoring case.
            if (_choice.equalsIgnoreCase(c.get_Id().toString())) {
                LocalizedStringList lsList = c.get_DisplayNames();
                Iterator<LocalizedString> dit = lsList.iterator();
                LocalizedString ls = null;
                boolean lnFound = false;
                String ln = null;
                while (dit.hasNext()) {
                    ls = dit.next();
                    ln = ls.get_LocaleName();
                    ls.get_LocalizedText();
                    // Every display name with this locale is overwritten, not only the first one,
                    // because the loop does not stop at a match.
                    if (_locale.equalsIgnoreCase(ln)) {
                        ls.set_LocalizedText(_value);
                        lnFound = true;
                    }
                }
                // When no display name has the locale, a new one is appended; for example, locale
                // "fr_FR" with no French entry gets a new entry holding _value.
                if (!lnFound) {
                    LocalizedString lsNew = Factory.LocalizedString.createInstance();
                    lsNew.set_LocaleName(_locale);
                    lsNew.set_LocalizedText(_value);
                    lsList.add(lsNew);
                }
            }
            // The nested search runs for every choice, even after a match, so the same Id in a
            // nested list is updated too; if the nested list cannot be read, the
            // EngineRuntimeException is ignored and that choice is skipped.
            try {
                com.fentanix.api.collection.ChoiceList clist2 = c.get_ChoiceValues();
                if (!clist2.isEmpty()) {
                    processChoiceList(clist2, _choice, _locale, _value);
                }
            } catch (EngineRuntimeException ex) {
            }
        }
    }

    protected CmIndexDefinition getIndexDefinitionFromJson(JSONObject o) throws IOException, ClassNotFoundException {
        // The JSON is written back to text and read by TokenReaderJson, so the engine deserializer
        // sees the same token stream it would read for a save_object request.
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        // The first token must be read before deserialize is called, so that the deserializer
        // starts on the object itself.
        dsCtx.nextToken();
        // A call with a null object reference means the result has no owning object.
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        CmIndexDefinition pd = null;
        try {
            pd = (CmIndexDefinition) se.deserialize(call, dsCtx);
        } catch (Exception e) {
            // Any failure, including a ClassCastException when the JSON describes a different
            // type, reaches callers as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return pd;
    }

    /**
     * Uses the same pipeline as getIndexDefinitionFromJson; only the cast differs, so JSON for any
     * other object type fails with a wrapped ClassCastException.
     */
    protected PropertyDefinition getPropertyDefinitionFromJson(JSONObject o) throws IOException, ClassNotFoundException {
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        dsCtx.nextToken();
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        PropertyDefinition pd = null;
        try {
            pd = (PropertyDefinition) se.deserialize(call, dsCtx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return pd;
    }

    /**
     * dcType chooses which type the result must be cast to and is matched ignoring case; for a
     * non-empty name that matches none of the branches, nothing is read and null is returned.
     */
    protected Object getDirectoryConfigurationFromJson(String dcType, JSONObject o) throws IOException, ClassNotFoundException {
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        dsCtx.nextToken();
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        Object dc = null;
        try {
            if (dcType.equalsIgnoreCase("DirectoryConfigurationAdam")) {
                dc = (DirectoryConfigurationAdam) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationIBM")) {
                dc = (DirectoryConfigurationIBM) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationAD")) {
                dc = (DirectoryConfigurationAD) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationSunOne")) {
                dc = (DirectoryConfigurationSunOne) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationNovell")) {
                dc = (DirectoryConfigurationNovell) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationRadiantOne")) {
                dc = (CmDirectoryConfigurationRadiantOne) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationDomino")) {
                dc = (CmDirectoryConfigurationDomino) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationOID")) {
                dc = (CmDirectoryConfigurationOID) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationCA")) {
                dc = (DirectoryConfigurationCA) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationConnections")) {
                dc = (CmDirectoryConfigurationConnections) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationVMM")) {
                dc = (CmDirectoryConfigurationVMM) se.deserialize(call, dsCtx);
            } else if ("".equals(dcType)) {
                dc = (DirectoryConfiguration) se.deserialize(call, dsCtx);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dc;
    }

    /**
     * Returns the first property definition of cd that refers to primaryId, or null when primaryId
     * is null or nothing matches.
     */
    private PropertyDefinition getClassProperty(ClassDefinition cd, Id primaryId) {
        if (primaryId == null) {
            return null;
        }
        PropertyDefinition foundPd = null;
        PropertyDefinitionList pdl = cd.get_PropertyDefinitions();
        for (int i = 0; i < pdl.size(); i++) {
            PropertyDefinition propDef = (PropertyDefinition) pdl.get(i);
            // A definition's own PrimaryId is used when it is present; its template is then not
            // checked, so a PrimaryId that does not match ends the test for that entry.
            if (propDef.getProperties().isPropertyPresent("PrimaryId")) {
                Id pId = propDef.get_PrimaryId();
                if (pId.equals(primaryId)) {
                    foundPd = propDef;
                    return foundPd;
                }
            } else if (propDef.getProperties().isPropertyPresent("PropertyTemplate")) {
                PropertyTemplate pt = propDef.get_PropertyTemplate();
                try {
                    if (primaryId.equals(pt.get_Id())) {
                        foundPd = propDef;
                        return foundPd;
                    }
                } catch (EngineRuntimeException ex) {
                }
            }
        }
        return foundPd;
    }

    // datatype is the numeric TypeID value as text ("1" binary ... "8" string).
    private PropertyDefinition getPropertyDefinition(PropertyTemplate pt, String datatype) {
        Object o = null;
        // Any code other than "1" to "8" returns null, and the cast fails if the template creates
        // a different definition subtype, for example a string template with "6".
        if (datatype.equalsIgnoreCase("1")) {
            o = (PropertyDefinitionBinary) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("2")) {
            o = (PropertyDefinitionBoolean) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("3")) {
            o = (PropertyDefinitionDateTime) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("4")) {
            o = (PropertyDefinitionFloat64) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("5")) {
            o = (PropertyDefinitionId) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("6")) {
            o = (PropertyDefinitionInteger32) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("7")) {
            o = (PropertyDefinitionObject) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("8")) {
            o = (PropertyDefinitionString) pt.createClassProperty();
        }
        return (PropertyDefinition) o;
    }

    private PropertyTemplate getPropertyTemplate(ObjectStore os, String datatype, String allowsForeignObject, String securityProxy) {
        Object o = null;
        // Uses the same type codes as getPropertyDefinition; an unknown code returns null.
        if (datatype.equalsIgnoreCase("1")) {
            o = Factory.PropertyTemplateBinary.createInstance(os);
        } else if (datatype.equalsIgnoreCase("2")) {
            o = Factory.PropertyTemplateBoolean.createInstance(os);
        } else if (datatype.equalsIgnoreCase("3")) {
            o = Factory.PropertyTemplateDateTime.createInstance(os);
        } else if (datatype.equalsIgnoreCase("4")) {
            o = Factory.PropertyTemplateFloat64.createInstance(os);
        } else if (datatype.equalsIgnoreCase("5")) {
            o = Factory.PropertyTemplateId.createInstance(os);
        } else if (datatype.equalsIgnoreCase("6")) {
            o = Factory.PropertyTemplateInteger32.createInstance(os);
        } else if (datatype.equalsIgnoreCase("7")) {
            // Only object templates use allowsForeignObject and securityProxy, so those arguments
            // must be non-null only when datatype is "7".
            PropertyTemplateObject pto = Factory.PropertyTemplateObject.createInstance(os);
            // Only the exact word "true", after trimming, turns on foreign objects; "TRUE" or
            // "yes" leaves the default.
            if ("true".equals(allowsForeignObject.trim())) {
                pto.set_AllowsForeignObject(true);
            }
            // A blank securityProxy leaves the default; otherwise the untrimmed text must be an
            // integer, or parseInt throws NumberFormatException.
            if (!"".equals(securityProxy.trim())) {
                pto.set_SecurityProxyType(SecurityProxyType.getInstanceFromInt(Integer.parseInt(securityProxy)));
            }
            o = pto;
        } else if (datatype.equalsIgnoreCase("8")) {
            o = Factory.PropertyTemplateString.createInstance(os);
        }
        // The template is created in os but not saved here.
        return (PropertyTemplate) o;
    }

    /**
     * Returns the first definition whose symbolic name, data type and cardinality all match, or
     * null; for example, "Title" with dataType "8" matches only a string property named exactly
     * "Title".
     */
    private PropertyDefinition getPropertyDefinition(ClassDefinition cd, String symbolicName, String dataType, String cardinality) {
        if (symbolicName == null) {
            return null;
        }
        PropertyDefinition foundPd = null;
        PropertyDefinitionList pdl = cd.get_PropertyDefinitions();
        String symName = null;
        for (int i = 0; i < pdl.size(); i++) {
            PropertyDefinition propDef = (PropertyDefinition) pdl.get(i);
            try {
                symName = propDef.get_SymbolicName();
                // dataType and cardinality are parsed again for every entry, and a non-numeric
                // value throws NumberFormatException, which the catch below does not handle.
                TypeID pDataType = TypeID.getInstanceFromInt(Integer.parseInt(dataType));
                Cardinality pCardinality = Cardinality.getInstanceFromInt(Integer.parseInt(cardinality));
                if (symName.equals(symbolicName) && pDataType.equals(propDef.get_DataType()) && pCardinality.equals(propDef.get_Cardinality())) {
                    foundPd = propDef;
                    return foundPd;
                }
            } catch (EngineRuntimeException ex) {
            }
        }
        return foundPd;
    }

    // Removes the non-protected property definitions whose symbolic names are not in bsPTs.
    private void deletePDCustomProperties(ClassDefinition cmbs, ConcurrentMap<String, String> bsPTs) {
        // pdl is edited in place and not saved, so the caller must save cmbs.
        PropertyDefinitionList pdl = cmbs.get_PropertyDefinitions();
        Collection col = new ArrayList();
        // Only the positions from the protected count to the end are checked, so the first
        // get_ProtectedPropertyCount() entries are never removed.
        int startindex = cmbs.get_ProtectedPropertyCount();
        int endindex = cmbs.get_PropertyDefinitions().size();
        PropertyDefinition pd = null;
        String sn = null;
        for (int i = startindex; i < endindex; i++) {
            sn = "";
            pd = (PropertyDefinition) pdl.get(i);
            try {
                sn = pd.get_SymbolicName();
            } catch (EngineRuntimeException ex) {
            }
            // Names are compared in upper case, so matching ignores case: with "TITLE" in bsPTs,
            // "Title" is kept and "Notes" is removed.
            if ((sn != "") && (bsPTs.get(sn.toUpperCase()) == null)) {
                col.add(pd);
            }
        }
        // Removal happens after the loop, so the indices read above do not shift while the loop
        // runs.
        pdl.removeAll(col);
    }

    /**
     * Adds the upper-cased symbolic name of every non-protected property of cmbs to bsPTs,
     * producing keys in the form deletePDCustomProperties looks up.
     */
    private void getCmBsClassProperties(ClassDefinition cmbs, ConcurrentMap<String, String> bsPTs) {
        PropertyDefinitionList pdl = cmbs.get_PropertyDefinitions();
        int startindex = cmbs.get_ProtectedPropertyCount();
        int endindex = cmbs.get_PropertyDefinitions().size();
        PropertyDefinition pd = null;
        for (int i = startindex; i < endindex; i++) {
            pd = (PropertyDefinition) pdl.get(i);
            // Key and value are the same upper-case name, so names that differ only in case end up
            // as one entry.
            bsPTs.put(pd.get_SymbolicName().toUpperCase(), pd.get_SymbolicName().toUpperCase());
        }
    }

    public byte[] streamToByteArray(InputStream stream) throws IOException {
        // The stream is read in chunks of up to 1024 bytes; a 2500-byte stream whose reads fill
        // the buffer takes reads of 1024, 1024 and 452 bytes before read returns -1.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int bytesRead = 0;
        while ((bytesRead = stream.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
        // The method closes the stream it is given, so the caller must not use it afterwards.
        stream.close();
        os.flush();
        os.close();
        return os.toByteArray();
    }
}
