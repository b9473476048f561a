/*
 * Serves workflow-server administration requests: execute reads "command" and "sub_request" from
 * the JSON request, has init open a VWSession for the request's connection point, then dispatches
 * to a read, save, create, region-operation, workflow-transfer or connection-test routine. Each
 * routine writes one JSON object to the HTTP response writer, and failures surface as thrown
 * exceptions. The system administration, system configuration and region administration handles
 * are fetched from the session on first use and then shared by every routine of the same instance.
 * The list of available locales is cached in a static field that all instances share. Because init
 * tests the parsed command fields, execute must set them before init runs.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.AcceConstant.AcceServiceType;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.fentanix.api.admin.CodeModule;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.WorkflowDefinition;
import com.fentanix.api.util.Id;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.serviceability.Logger;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWDBExecuteConnection;
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWLanguagePack;
import filenet.vw.api.VWLogDefinition;
import filenet.vw.api.VWNotificationSettings;
import filenet.vw.api.VWProcessStoreInitStruct;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRDBObjectDefinition;
import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWRosterDefinition;
import filenet.vw.api.VWServerInstanceSettings;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWTransferResult;
import filenet.vw.api.VWValidationError;
import filenet.vw.api.VWWorkflowCollectionDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.base.util.Base64;
import filenet.vw.integrator.ComponentDescriptor;
import filenet.vw.server.Configuration;
import filenet.vw.toolkit.utils.uicontrols.language.VWSortedLocaleList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Provides management interface for isolated region data
 *  - View/Edit isolated region configuration
 *  - View/Edit system wide configuration
 *  - View system configuration
 *  - Remove isolated region workflow database
 */
public class P8ProcessMediator extends P8BaseMediator {
	   
  /**
   * JSON keys shared by the read and save paths; for example DATETIME_MASK, CUSTOMFILEBASEDIR and
   * LOCALE_PROG_NAME are written by getSystemAdministrationJObject and read back from the
   * "general" object by executeSaveSysAdmin, so renaming one side alone breaks the round trip.
   */
  private static String DATABSE_TYPE = "databaseType";
  private static String ISOLATED_REGION_NUMBER = "isolatedRegionNumber";
  private static String CONNECTION_POINT_NAME = "connectionPointName";
  /**
   * NAME and VALUE label each server-instance property on read; the save path reads the same pairs
   * back using the literals "name" and "value".
   */
  private static String NAME = "name";
  private static String VALUE = "value";
  /**
   * Marks the default server instance; on save this flag picks
   * getDefaultServerInstanceSettingsItem instead of a lookup by instance name.
   */
  private static String IS_DEFAULT = "isDefault";
  /**
   * HOST, PORT and PASSWORD are reused inside the email, rules-listener and component-manager
   * objects, so one key name serves all three listener shapes.
   */
  private static String HOST = "host";
  private static String PORT = "port";
  private static String PASSWORD = "password";
  //Masked password value
  private static String PASSWORDCONST = "******";
  //Server instance Properties
  private static String PROPERTIES = "properties";
  //////////////////////////////
  // Region Administration
  //////////////////////////////
  private static String REGION_NUMBER = "regionNumber";
  /**
   * Key of the save-payload object that carries locale, date mask, tablespace locations, groups
   * and the two broker URLs.
   */
  private static String GENERAL = "general";
  private static String SYSTEMWIDE_FLAGS = "systemWideFlags";
  private static String DEFAULT_LOCALE = "defaultLocale";
  /**
   * Also read by executeCreateIsolatedRegion from the creation payload, where it is passed to the
   * init struct only when non-empty.
   */
  private static String DATETIME_MASK = "DateTimeMask";
  private static String ADMIN_GROUP = "administratorGroup";
  private static String CONFIG_GROUP = "configurationGroup";
  private static String CUSTOMFILEBASEDIR = "customFileBaseDirectory";
  private static String PO_BROKERSERVLETURL = "POBrokerServletUrl";
  private static String PO_PUBLICLISTENERURL = "POPublicListenerUrl";
  private static String DEFAULT_NOTIFICATION_SETTING = "defaultNotificationSetting";
  /**
   * On read this key holds an array of packs, but on save it must hold an object whose
   * "modifiedLanguagePacks" array carries the changes.
   */
  private static String LANGUAGE_PACKS = "languagePacks";
  private static String LOCALE_NAME = "localeName";
  private static String LOCALE_PROG_NAME = "localeProgName";
  private static String LOCALE_COUNTRY = "localeCountry";
  private static String LOCALE_LANGUAGE = "localeLanguage";
  private static String LOCALE_DATETIMEMASK_DTI = "localeDTIDateTimeMask";
  private static String LOCALE_DATETIMEMASK_JAVA = "localeJavaDateTimeMask";
  private static String DATETIME_PATTERN = "dateTimePattern";
  private static String NUMBER_FORMAT_PATTERN = "numberFormatPattern";
  private static String CHARACTER_SET = "characterSet";
  /**
   * Read only on save; a non-empty value makes the pack reload its notification templates from
   * that directory.
   */
  private static String NOTIFICATION_TEMPLATE_DIR = "NotificationTemplateDirectory";
  /**
   * Written by both getSystemAdministrationJObject and getListAvailableLocales with the same
   * per-locale fields, so the client can use either reply.
   */
  private static String AVAILABLE_LOCALES = "AvailableLocales";
  //DB execute connections
  private static String DBEXECUTION_CONNECTIONS = "dbExecuteConnections";
  /**
   * Each connection row carries this code; the read side always writes 0, and on save 1 updates, 2
   * deletes and 3 creates, a numbering separate from the STATUS_ constants below.
   */
  private static String DBEXECUTION_CONNECTIONS_STATUS = "Status";
  private static String DBEXECUTION_CONNECTIONS_OPERATION = "Operation";
  //EMAIL_NOTIFICATION
  private static String ENABLED = "enabled";
  /**
   * Mirrors the 0x800 system-wide flag that the rules-listener section reads and writes.
   */
  private static String ALLOW_ASYNC_RULES = "allowAsyncRules";
  private static String EMAIL_NOTIFICATION = "emailNotification";
  private static String EMAIL_FROM_ID = "fromId";
  private static String EMAIL_LOGON_ID = "logonId";
  private static String ENCODE_FROM_FIELD = "encodeFromField";
  private static String ALLOW_LOCAL_SMTP_SETTINGS = "allowLocalSMTPSettings";
  //Rules and component manager listeners
  private static String COMPONENT_MGR = "componentMgr";
  /**
   * Key of the rules-listener object; on read its enabled and async fields come from the 0x400 and
   * 0x800 flag bits.
   */
  private static String RULES_LISTENER = "rulesListener";
  //Advanced
  private static String ADVANCED = "advanced";
  /**
   * Read key for the server instance array; the save path instead expects these entries under
   * ADVANCED as "serverInstances".
   */
  private static String SERVER_INSTANCE_SETTINGS = "serverInstanceSettings";
  private static String INSTANCE_NAME = "instanceName";
  /**
   * Present only in save payloads; the read side reports the same bits as the "SystemWideFlags"
   * property built through PEPropertyWrapper.
   */
  private static String RUNTIMEFLAGS = "runtimeFlags";
  private static String ENABLE_LOOP_DETECT = "enableLoopDetect";
  private static String REMOVE_EXPIRED_TIMER = "removeExpiredTimer";
  private static String DELETE_PARENT = "deleteParent";
  private static String ENABLE_CONSISTENT_RETURN = "enableConsistentReturn";
  private static String ENABLE_PROCESS_TERMINATION = "enableProcessTermination";
  private static String ENABLE_CBEADAPTER = "enableCBEAdapter";
  /**
   * The save payload must hold a "modifiedModelAttrs" array under this key; each entry names one
   * attribute with a status, type and value.
   */
  private static String MODEL_ATTRIBUTES = "modelAttributes";
  //REGION_ADMINISTRATION
  private static String TABLESPACES = "tableSpaces";
  private static String TABLESPACES_IN_USE = "tableSpacesInUse";
  private static String IS_REGION_INITIALIZED = "isRegionInitialized";
  private static String IS_REGION_LOCKED = "isRegionLocked";
  private static String IS_REGION_BK_ENABLED = "isRegionBackupEnabled";
  private static String RDB_OBJECTS = "rdbObjects";
  private static String RDB_DATA = "rdbData";
  private static String RDB_INDEX = "rdbIndex";
  private static String RDB_BLOB = "rdbBlob";
  /**
   * Row position written by getRegionAdminJObject and read back on save to index the same array
   * through getRDBObject.
   */
  private static String RDB_TBL_ROW_IDEX = "rowIndex";
  private static String RDB_BASE = "base";
  private static String RDB_TYPE = "type";
  private static String RDB_TABLE_NAME = "tableName";
  private static String RDB_INDEX_NAME = "indexName";
  private static String RDB_LOCATION = "location";
  private static String RDB_REGION_ID = "regionID";
  /**
   * RDB_ENABLE_UNIQUE_TS carries the backup setting, and RDB_ENABLE_UNIQUE_TS_CHANGED gates
   * whether that setting is applied at all on save.
   */
  private static String RDB_ENABLE_UNIQUE_TS = "enableUniqueTS";
  private static String RDB_ENABLE_UNIQUE_TS_CHANGED = "enableUniqTSChanged";
  /**
   * Save payload array listing only the tablespace rows that carry a change status.
   */
  private static String RDB_MODIFIED_TS_CONFIGS = "modifiedTSConfigs";
  private static String RDB_STATUS = "status";
  //GET_WORKFLOW_DEFINITION
  private static String WORKFLOW_NAME = "workflowName";
  /**
   * Declared for the workflow title, though executeGetWorkflowDefinition writes the literal
   * "workflowDefinitionTitle" with the same text.
   */
  private static String WORKFLOW_DEFINITION_TITLE = "workflowDefinitionTitle";

  private static String WORKCLASS_NAMES = "workClassNames";
  /**
   * Reply key holding whether the requested workflow name already exists as a work class.
   */
  private static String WORKCLASS_NAME_EXIST = "worflowNameInUse";

  //STATUS OF CHANGES: NEW, MODIFIED, DELETED
  private static final int STATUS_UNCHANGED = 0;
  /**
   * Change codes sent by the client for language packs, RDB rows and model attributes; server
   * instances only compare against STATUS_UNCHANGED.
   */
  private static final int STATUS_MODIFIED = 1;
  private static final int STATUS_NEW = 2;
  private static final int STATUS_DELETED = 3;
  
  // CE URL
  private String m_CEURL = null;
  // Server name
  private String m_serverName = null;
  // Connection point name
  private String m_cpName = null;
  // Connection point
  private PEConnectionPoint m_peConn = null;
  // Command
  private AcceConstant.AcceServiceType m_command = null;
  // Sub Request Type
  private AcceConstant.AcceServiceType m_subRequestType = null;
  // Workflow Database Administration
  private VWSystemAdministration m_sysAdmin = null;
  // Workflow System Configuration
  private VWSystemConfiguration m_sysConfig = null;
  // PE User session
  private VWSession m_vwSession = null;
  // PE Region Administration
  private VWRegionAdministration m_regionAdmin = null;
  // PE Region RDB
  private VWRDBObjectDefinition[] m_rdbDefinitions = null;
  /**
   * Per-instance cache of VWSortedLocaleList.getAvailableLocales, filled lazily by every method
   * that needs it, so the list is fetched at most once per request.
   */
  private Locale[] m_availableLocales = null;
  /**
   * Shared by all instances; getListAvailableLocales replaces it on every call, while
   * getSystemAdministrationJObject builds it only when it is still null and otherwise serialises
   * from it.
   */
  protected static volatile ArrayList<LocaleElement> m_availableLocaleList = null;
  /**
   * One cached locale with its display strings and both date-time masks, so a later reply can
   * rebuild the JSON without recomputing the masks.
   */
  protected final class LocaleElement {
	  protected Locale m_locale = null;
	  protected String m_name = null;
	  protected String m_progName = null;
	  protected String m_country = null;
	  protected String m_language = null;
	  protected String m_DTIDateTimeMask;
	  protected String m_JavaDateTimeMask;
	  /**
	   * Holds the mask from P8ProcessUtil.GetDefaultDateTimeFormat next to its ConvertDateTimeMask
	   * conversion, matching the two mask fields of each locale JSON entry.
	   */
	  public  LocaleElement(Locale theLocale, String name, String progName, String country, String language, String dateTimeMask_dti, String dateTimeMask_java) {
		  m_locale = theLocale;
		  m_name = name;
		  m_progName = progName;
		  m_country = country;
		  m_language = language;
		  m_DTIDateTimeMask = dateTimeMask_dti;
		  m_JavaDateTimeMask = dateTimeMask_java;
	  }
  }
  /**
   * Create a new instance of the process mediator
   * 
   * @param callbacks Plugin service callbacks
   * @param request The request content
   * @param response The HTTP response
   */
  public P8ProcessMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response) {
    // The base class receives and keeps the request, response and callbacks; the command fields
    // are left null until execute parses them.
    super(callbacks, request, response);
  }
  
  /**
   * Connection point and server come from the request, and the CE URI of the base connection is
   * normalised so the same value can serve both session bootstrap and region creation.
   */
  private void init() throws Exception {
	  m_serverName = (String) request.get("server");
	  m_cpName = (String) request.get(CONNECTION_POINT_NAME);
	  m_CEURL = Configuration.NormalizeCEURI(connection.getURI());
	  
	  // These requests run without a session: region creation commits through an init struct and
	  // opens its own session afterwards, and the two locale requests use only JVM locale data.
	  if (	(m_command == AcceServiceType.CREATE_INSTANCE && m_subRequestType == AcceServiceType.PROCESS_ISOLATEDREGION) 
			|| (m_subRequestType == AcceServiceType.GET_PROCESS_AVAILABLE_LOCALES)
			|| (m_subRequestType == AcceServiceType.GET_PROCESS_DEFAULT_LOCALE) ) {
		  // No VW session is needed for these requests
	  } else {
		  //Establish VW session
		  m_vwSession = new VWSession();
		  m_vwSession.setBootstrapCEURI(m_CEURL);
		  
		  // A null or empty connection point name fails the whole request here, before any routine
		  // runs.
		  if ((null != m_cpName) && (m_cpName.length() > 0)) {
			  m_vwSession.logon(m_cpName);
		  } else {
			  throw new RuntimeException("P8ProcessMediator: " + "execute()" + " - Connection point Name is null");
		  } 
	  }
  }
  
  /**
   * Entry point; parsing must precede init because init chooses whether to open a session from
   * m_command and m_subRequestType.
   */
  @Override
  public void execute() throws Exception {
    // Get command
	String type = (String) request.get("command");
	m_command = AcceServiceType.fromString(type);

  	type = (String) request.get("sub_request");
	m_subRequestType = AcceServiceType.fromString(type);
	
	//Initialize VW session
	init();
	// A null m_command makes this switch throw NullPointerException, and a command not listed here
	// falls through without writing any reply.
	switch (m_command) {
		case FETCH_INSTANCE:
			executeGet();
			break;
		case SAVE_INSTANCE:
			executeSave();
			break;
		case CREATE_INSTANCE:
			executeCreate();
			break;
		case DELETE_INSTANCE:
			executeDelete();
			break;
		case PROCESS_REMOVE_DATABASE:
		case PROCESS_INITIALIZE_REGION:
		case PROCESS_REMOVE_REGION:
			executePESysAdminOperation(m_command);
			break;
		case PROCESS_LOCK_REGION:
			executeLockRegion(true);
			break;
		case PROCESS_UNLOCK_REGION:
			executeLockRegion(false);
			break;
		case PROCESS_TRANSFER_WORKFLOW:
			executeTransferWorkflow();
			break;
		case PROCESS_VERIFY_DBCONNECTION:
			verifyDBConnection();
			break;
	}
  }
  
  /////////////////////////////////////////////////////////////////
  // Fetch system configuration and system admin data definitions
  /////////////////////////////////////////////////////////////////
  public void executeGet() throws Exception {
    // Every read routine returns a JSONObject and leaves writing it to this method.
    final String methodName = "executeGet";
    
    try {
    	JSONObject jobj = null;
		// A sub-request not listed leaves jobj null, so the response body stays empty rather than
		// failing.
		switch (m_subRequestType) {
		case PROCESS_SYSTEMADMINISTRATION:
			jobj = getSystemAdministrationJObject();
			break;
		case PROCESS_SYSTEM_CONFIGURATION:
			jobj = getSystemConfigurationJObject();
			break;
		case PROCESS_REGIONADMINISTRATION:
			jobj = getRegionAdminJObject();
			break;
		case GET_PROCESS_IS_REGION_LOCKED:
			jobj = getIsRegionLocked();
			break;
		case GET_PROCESS_AVAILABLE_LOCALES:
			jobj = getListAvailableLocales();
			break;
		case GET_PROCESS_DEFAULT_LOCALE:
			jobj = getDefaultLocale();
			break;
		case GET_PROCESS_WORK_CLASS_NAMES:
			jobj = executeGetWorkClassNames();
			break;
		case GET_WORKFLOW_DEFINITION:
			jobj = executeGetWorkflowDefinition();
			break;
		default:
			break;
		}
		// Only a non-null result is serialised, which makes the default branch a silent no-op.
		if (null != jobj) {
			jobj.serialize(response.getWriter());
		}
    }
    catch (Exception e) {
        // Read requests are logged in full before the exception is wrapped and rethrown to the
        // caller.
        Logger.logError(P8ProcessMediator.class, methodName, request.toString(), e);
        e.printStackTrace();
        throw new Exception(e);
    }
    
  }
  
  ////////////////////////////////////////////////////////
  // Save system configuration and system admin data definitions
  /////////////////////////////////////////////////////////////////
  public void executeSave() throws Exception {
    final String methodName = "executeSave";
    
    try {
		// Only system administration and region administration saves exist; any other sub-request
		// writes nothing.
		switch (m_subRequestType) {
		case PROCESS_SYSTEMADMINISTRATION:
			executeSaveSysAdmin();
			break;
		case PROCESS_REGIONADMINISTRATION:
			executeSaveRDB();
			break;
		default:
			break;
		}
    }
    catch (Exception e) {
        // The request may carry passwords, so only the request type is logged
        Logger.logError(P8ProcessMediator.class, methodName, String.valueOf(m_subRequestType), e);
        e.printStackTrace();
        throw new Exception(e);
    }
  }
  
  ////////////////////////////////////////////////////////
  // Create system configuration and system admin data definitions
  /////////////////////////////////////////////////////////////////
  public void executeCreate() throws Exception {
    final String methodName = "executeCreate";
    
    try {
		// Isolated region creation is the one branch reachable without a session, as arranged by
		// init.
		switch (m_subRequestType) {
		case PROCESS_ISOLATEDREGION:
			executeCreateIsolatedRegion();
			break;
		case PROCESS_QUEUE:
			executeCreateProcessQueue();
			break;
		case PROCESS_COMPONENT_QUEUE:
			executeCreateProcessComponentQueue();
			break;
		case PROCESS_ROSTER:
			executeCreateRoster();
			break;
		case PROCESS_EVENT_LOG:
			executeCreateEventLog();
			break;
		case PROCESS_APPLICATION_SPACE:
			executeCreateApplicationSpace();
			break;
		default:
			break;
		}
    }
    catch (Exception e) {
        // The request may carry passwords, so only the request type is logged
        Logger.logError(P8ProcessMediator.class, methodName, String.valueOf(m_subRequestType), e);
        e.printStackTrace();
        throw new Exception(e);
    }
  }
  /////////////////////////////////////////////////////////////////
  // Delete system configuration and system admin data definitions
  //  None so far
  /////////////////////////////////////////////////////////////////
  public void executeDelete() throws Exception {
	  // Nothing for now
  }
  /////////////////////////////////////////////////////////////////
  // Execute PE system Admin operation
  // 1. Remove database 2. Initialize Region 3. Remove Region
  /////////////////////////////////////////////////////////////////
  public void executePESysAdminOperation(AcceServiceType cmd) throws Exception {
	  // Runs one of three region-wide operations and replies with "success" only if that call
	  // returns normally.
	  JSONObject ret = null;
	  
	  final String methodName = "executePESysAdminOperation";
	  ret = new JSONObject();
	  
	  try {
		  // The system administration handle is fetched once and kept in m_sysAdmin for any later
		  // call on this instance.
		  if (m_sysAdmin == null) {
			  m_sysAdmin = m_vwSession.fetchSystemAdministration();
		  }

		  // No default branch is needed because execute routes only these three commands here.
		  switch (cmd) {
		  case PROCESS_REMOVE_DATABASE:
			  m_sysAdmin.removeWorkflowDatabase();
			  break;
		  case PROCESS_INITIALIZE_REGION:
			  m_sysAdmin.initializeRegion();
			  break;
		  case PROCESS_REMOVE_REGION:
			  m_sysAdmin.removeRegion();
			  break;
		  }

	  } catch (Exception ex) {
		  Logger.logError(P8ProcessMediator.class, methodName, request.toString(), ex);
		  ex.printStackTrace();
		  throw new Exception(ex);
	  }

	  // The reply is written after the try block, so a writer failure is not logged or wrapped
	  // like an operation failure.
	  ret.put("data", "success");
	  ret.serialize(response.getWriter());
  }
  /////////////////////////////////////////////////////////////////
  // Region Lock/Unlock
  // 
  /////////////////////////////////////////////////////////////////
  public void executeLockRegion(boolean bLock) throws Exception {
	  // One method serves both lock and unlock; bLock is passed straight to lockRegion.
	  JSONObject ret = new JSONObject();
	  
	  try {
	      if (m_regionAdmin == null) {
	    	  m_regionAdmin = m_vwSession.fetchRegionAdministration();
	      }

    	  m_regionAdmin.lockRegion(bLock);
          ret.put("data", "success");
          ret.serialize(response.getWriter());

	  } catch (Exception ex) {
		  // Failures are wrapped unchecked without logging, unlike the operations in
		  // executePESysAdminOperation.
		  throw new RuntimeException(ex);
	  }
  }
  
  //////////////////////////////////////////////////////////
 /////////////////////////////////////////////////////////////////
 // Get process store work class names
 //  Check existing workflow name to avoid duplication
 /////////////////////////////////////////////////////////////////
	public JSONObject executeGetWorkClassNames() {
		// Lists every work class name and reports whether the requested workflow name is among
		// them, so the client can refuse a duplicate name.
		JSONObject jobj = new JSONObject();
		try {
			String wfName = (String) request.get(WORKFLOW_NAME);
			String[] workClassNames = m_vwSession.fetchWorkClassNames(true);

			JSONArray jsonWorkClassNames = new JSONArray();
			boolean nameExist = false;
			
			for (int i = 0; i < workClassNames.length; i++) {
				jsonWorkClassNames.add(workClassNames[i]);
				// The match is exact and case-sensitive, and a missing workflowName never matches;
				// with names {"A","B"} and workflowName "B" the reply sets worflowNameInUse to
				// true.
				if (workClassNames[i].equals(wfName))
					nameExist = true;
			}

			jobj.put(WORKCLASS_NAMES, jsonWorkClassNames);
			jobj.put(WORKCLASS_NAME_EXIST, nameExist);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return jobj;
	}
	
	//////////////////////////////////////////////////////////
	 /////////////////////////////////////////////////////////////////
	 // Get workflow definition
	 /////////////////////////////////////////////////////////////////
	public JSONObject executeGetWorkflowDefinition() {
		// Loads a workflow definition document, reads its collection to report the main workflow's
		// name, version and description, and on request lists its assignable data fields.
		JSONObject jobj = new JSONObject();
		try {
			String strOSId = (String) request.get("objectStoreId");
			// The request key is spelled "worflowDefId" and must be sent that way.
			String strWFId = (String) request.get("worflowDefId");
			String strOption = (String) request.get("option");
			ObjectStore os = Factory.ObjectStore.getInstance(getDomain(), new Id(strOSId));

			//Fetch workflow definition document
			WorkflowDefinition doc = (WorkflowDefinition)Factory.Document.fetchInstance(os, new Id(strWFId), null);
			String mimeType = doc.get_MimeType();
			jobj.put("workflowDefinitionTitle", doc.get_Name());
			
			// A null size is treated like zero, so the reply then carries only the title and
			// noContent.
			Double cz = doc.get_ContentSize();
			// Empty content is flagged to the client, and there is nothing to read.
			if (cz != null && cz.longValue() > 0L) {
				
			} else {
				jobj.put("noContent", true);
				return jobj;
			}
			
			//Obtain VW version
			String strVWVersion = doc.get_VWVersion();
			
			//Obtain workflow collection
			InputStream theStream = doc.accessContentStream(0);
			
			//Read workflow collection
			VWWorkflowCollectionDefinition wfc;
			// The stream is closed in finally, so it is released even when the collection fails to
			// parse.
			try {
				wfc = VWWorkflowCollectionDefinition.read(theStream);
			} finally {
				theStream.close();
			}
			VWWorkflowDefinition mainWF = wfc.getMainWorkflow();
			jobj.put("workflowName", mainWF.getName());			
			jobj.put("vwversion", strVWVersion);
			jobj.put("workflowDescription", mainWF.getDescription());
			jobj.put("majorVersion", doc.get_MajorVersionNumber() );
			jobj.put("minorVersion", doc.get_MinorVersionNumber() );
			jobj.put("isCurrentVersion", doc.get_IsCurrentVersion());	
			
			//Get fields
			if (strOption != null && strOption.equals("getDataFields")) {
				// Fields come from the signature stored on the server under the document's VW
				// version, the same value executeTransferWorkflow saves after a transfer.
				VWWorkflowSignature theVWSignature = m_vwSession.fetchWorkflowSignature(strVWVersion);
				VWFieldDefinition[] fieldList =theVWSignature.getFieldDefinitions(); 
				JSONArray jsonFields = new JSONArray();
				
				for (int j = 0; j < fieldList.length; j++) {
					VWFieldDefinition fd = fieldList[j];
					int fieldType = fd.getFieldType();
					
					// Only fields the workflow may assign and whose type has any of the low five
					// bits set are listed; for example a type of 0x20 masks to 0 and is skipped.
					if (fd.getCanAssign() && (fieldType & 0x1f) > 0) {
						String fdName = fd.getName();
						int fdType =fd.getFieldType(); 
						String fdTypeStr = VWFieldType.typeToString(fdType);
						// OrderedJSONObject keeps the Name, Type, TypeAsString, IsArray order in
						// each field entry.
						JSONObject jsonField = new OrderedJSONObject();
						jsonFields.add(jsonField);
						jsonField.put("Name", fdName);
						jsonField.put("Type", fdType);
						jsonField.put("TypeAsString", fdTypeStr);
						jsonField.put("IsArray", fd.isArray());
					}
				}
				jobj.put("dataFields", jsonFields);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return jobj;
	}
  
  ////////////////////////////////////////////////
  //Workflow Transfer
  ////////////////////////////////////////////////
  
	public void executeTransferWorkflow() {
	    // Reads a definition document, optionally renames its main workflow, validates the
	    // collection and transfers it to the server, then stores the returned version on the
	    // document.
	    JSONObject ret = new JSONObject();

		try {
			String strOSId = (String) request.get("osId");
			String strWFId = (String) request.get("wfId");
			String strWFName = (String) request.get("wfName");
			ObjectStore os = Factory.ObjectStore.getInstance(getDomain(), new Id(strOSId));
			WorkflowDefinition wfDefDoc = (WorkflowDefinition)Factory.Document.fetchInstance(os, new Id(strWFId), null);
			boolean bValid = true;
			
			//Obtain workflow collection
			InputStream theStream = wfDefDoc.accessContentStream(0);
			
			//Read workflow collection
			VWWorkflowCollectionDefinition wfc;
			try {
				wfc = VWWorkflowCollectionDefinition.read(theStream);
			} finally {
				theStream.close();
			}
			VWWorkflowDefinition mainWF = wfc.getMainWorkflow();
			
			//rename workflow
			if (strWFName != null && !strWFName.equals(mainWF.getName()))
				mainWF.setName(strWFName);

			//validate
			HashMap validationErrors = wfc.validate(m_vwSession, m_vwSession.fetchSystemConfiguration(), null);
			// validate returns a map whose values are arrays of VWValidationError; every entry is
			// reported, but only level 1 blocks the transfer.
			Iterator validateErr = validationErrors.values().iterator();

			StringBuilder validationErrMsgBuilder = new StringBuilder();

			while (validateErr.hasNext()) {
				VWValidationError[] validationErrMsg = (VWValidationError[]) validateErr.next();
				if (validationErrMsg.length > 0) {
					for (int i = 0; i < validationErrMsg.length; i++) {
						int errorLevel = validationErrMsg[i].getLevel();
						
						// Level 1 makes the collection invalid
						if (errorLevel == 1)
							bValid = false;

						String errType = VWValidationError.getLocalizedValidationTypeString(validationErrMsg[i].getErrorType());
						validationErrMsgBuilder.append(errType + ": " + validationErrMsg[i].getName() + "\n");
						validationErrMsgBuilder.append("\t" + validationErrMsg[i].getMessage() + "\n\n");
					}
				}
			}

			// With a blocking error the transfer is never attempted and the reply carries every
			// collected message.
			if (!bValid) {
				ret.put("hasError", true);
				ret.put("errorData", "Validation Error:\n" + validationErrMsgBuilder.toString());
			} else {
				//Transfer workflow collection
				String canonicalName = Integer.toString(3) + ":" + Integer.toString(3) + ":" +
										strOSId + ":" + wfDefDoc.get_VersionSeries().get_Id().toString() + ":" + wfDefDoc.get_Id().toString();
				VWTransferResult transferResult = m_vwSession.transferWFCollection(wfc, canonicalName, false, true);
				
				//Save version
				if (transferResult.success()) {
					// Saving the returned version on the document lets
					// executeGetWorkflowDefinition later fetch the matching workflow signature.
					wfDefDoc.set_VWVersion(transferResult.getVersion());
					wfDefDoc.save(RefreshMode.NO_REFRESH);
					ret.put("hasError", false);
					ret.put("transfer", "success");
				} else {
					String[] errorList = transferResult.getErrors();
					
					StringBuilder errMsgBuilder = new StringBuilder();
					
					for (int i = 0; i < errorList.length; i++)
						errMsgBuilder.append(errorList[i] + "\n");
					
					ret.put("hasError", true);
					ret.put("errorData", "Transfer Error:\n" + errMsgBuilder.toString());
				}
			}
			 // Exactly one reply is written on every non-throwing path, always including hasError.
			 ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

  ////////////////////////////////////////////////
  //Verify database connection
  ////////////////////////////////////////////////
  
	public void verifyDBConnection() {
	    // Tests a database execute connection using either the values in the request or the stored
	    // definition, depending on hasChanged and whether a password was sent.
	    JSONObject ret = new JSONObject();
 	  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String dbxName = (String) JStruct.get("dbxName");
			String url = (String) JStruct.get("url");
			// dbType must arrive as a JSON integer and hasChanged as a JSON boolean; a missing or
			// differently typed value fails with a cast or unboxing exception.
			long dbType = (Long) JStruct.get("dbType");
			String userName = (String) JStruct.get("userName");
			boolean bHasChanged = (Boolean) JStruct.get("hasChanged");
			String pwd64 = (String) JStruct.get("password");
			String pwd = null;
			boolean bNeedFetchPWD = false;
			
			// Unchanged connections are tested entirely from the stored definition, so a password
			// sent with hasChanged false is decoded but never used.
			if (!bHasChanged)
				bNeedFetchPWD = true;
			
			if (pwd64 != null && pwd64.length() > 0)
				pwd = base64Decode(pwd64);
			else
				bNeedFetchPWD = true;
			
			VWDBExecuteConnection dbExDef = new VWDBExecuteConnection();
			
			if (m_sysAdmin == null) {
				m_sysAdmin = m_vwSession.fetchSystemAdministration();
			}
			
			// Copying the stored definition brings its saved password; when hasChanged is true the
			// fields set below then override everything except that password.
			if (bNeedFetchPWD) {
				VWDBExecuteConnection dbEx = m_sysAdmin.getDBExecutionConnection(dbxName);
				dbExDef.copy(dbEx);
			} else
				dbExDef.setPWD(pwd);
			
			// For example, with hasChanged true and an empty password the stored password is kept
			// while the name, URL, user id and type come from the request.
			if (bHasChanged) {
				dbExDef.setName(dbxName);
				dbExDef.setURL(url);
				dbExDef.setDbUserId(userName);
				dbExDef.setDbType((int)dbType);
				dbExDef.setHasChanged(true);
			}
			boolean bSuccess = m_sysAdmin.verifyDBConnection(dbExDef);
			ret.put("validate", bSuccess);
			ret.put("hasError", false);
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	////////////////////////////////////////////////
	//Create Application Queue
	////////////////////////////////////////////////

	public void executeCreateProcessQueue() {
	    // Creates one queue from the request's name, description and type, then commits the system
	    // configuration.
	    JSONObject ret = new JSONObject();
 	  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String theName = (String) JStruct.get("name");
			String theDescription = (String) JStruct.get("desc");
			// type must be a JSON integer; the value 2 marks the new queue as a connector queue,
			// and any other value leaves it a plain queue.
			long theQueueType = (Long) JStruct.get("type");
			
			// The system configuration handle is shared by all create routines on this instance
			// and fetched only on first use.
			if (m_sysConfig == null) {
				m_sysConfig = m_vwSession.fetchSystemConfiguration();
			}
			
			VWQueueDefinition theQueueDef = m_sysConfig.createQueueDefinition(theName, 1);
			// An empty description is skipped, leaving the default that createQueueDefinition
			// sets.
			if (theDescription != null && theDescription.length() > 0)
				theQueueDef.setDescription(theDescription);
			
			if (theQueueType == 2) {
				theQueueDef.setIsConnectorQueue(true);
			}
			// Nothing is persisted until commit, so an exception before this line leaves the
			// server unchanged.
			m_sysConfig.commit();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
  
	////////////////////////////////////////////////
	//Create Application Component Queue
	////////////////////////////////////////////////

	public void executeCreateProcessComponentQueue() {
	    // Creates a connector queue whose component descriptor XML is stored in the queue's
	    // attribute info, built either for a Java class in a code module or for a JMS endpoint.
	    JSONObject ret = new JSONObject();
		  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String theName = (String) JStruct.get("name");
			String description = (String) JStruct.get("desc");
			String adaptor_name = (String) JStruct.get("adapterName");
			
			String theTypeIndexStr = (String) JStruct.get("adapterTypeIndex");
			// adapterTypeIndex and recoveryTimeoutUnit arrive as strings and are parsed, while the
			// numeric fields below must be JSON integers; a missing one fails on unboxing.
			int theTypeIndex = Integer.parseInt(theTypeIndexStr);
			
			String adaptorDesc  = (String) JStruct.get("adaptorDesc");
			String adaptor_class = (String) JStruct.get("adapterClass");
			int concurrent_threads = ((Long) JStruct.get("currentThreads")).intValue();
			int polling_rate = ((Long) JStruct.get("pollingRate")).intValue();
			// Trace level, startup mode and descriptor version are fixed here and not taken from
			// the request.
			int trace_level = 0;
			String startup_mode = "automatic";
			int cm_version = 2;
			int recovery_timeout = ((Long) JStruct.get("recoveryTimeout")).intValue();
			
			String recoveryTimeoutUnit = (String) JStruct.get("recoveryTimeoutUnit");
			int recovery_timeout_unit = Integer.parseInt(recoveryTimeoutUnit);
			
			String exception_submap = (String) JStruct.get("exceptionSubMap");
			int processing_timeout = ((Long) JStruct.get("processingTimeout")).intValue();
			int numberDispatcherTasks = ((Long) JStruct.get("numberDispatcherTasks")).intValue();
			boolean enableQueueProcess = (Boolean) JStruct.get("enableQueueProcess");
			String codeModuleTitle = (String) JStruct.get("codeModuleTitle");
			String targetJAR = (String) JStruct.get("targetJAR");
			String target_class =  (String) JStruct.get("targetClass");
			String jaas_configcontext =  (String) JStruct.get("jaasConfigContext");
			String jaas_username = (String) JStruct.get("jaasUserName");
			String jaasPassword64 = (String) JStruct.get("jaasPassword");
			// The JAAS password arrives Base64-encoded and is decoded with the platform default
			// charset.
			String jaas_password = base64Decode(jaasPassword64);
			String queue_name = (String) JStruct.get("jndiQueueName");
			String queue_connection_factory =  (String) JStruct.get("jndiQueueConnectionFactory");
			String jndi_url =   (String) JStruct.get("jndiURL");
			long revision = (Long) JStruct.get("revision");
			
			String jar_file_url = null;
			
			// Index 0 builds an attachment reference to the code module: library name is the
			// object store id, id is the version series id, and version is the module's object id.
			if (theTypeIndex == 0) {
				VWAttachment att = new VWAttachment();
				att.setType(3);
		        att.setLibraryType(3);
		        
		        String osId = (String) JStruct.get("objectStoreId");
		        String objId = (String) JStruct.get("codeModuleObjectId");
				ObjectStore os = Factory.ObjectStore.getInstance(getDomain(), new Id(osId));
				
				//Fetch code module document
				CodeModule cm = (CodeModule)Factory.Document.fetchInstance(os, new Id(objId), null);
		        att.setLibraryName(osId);
		        Id vid = cm.get_VersionSeries().get_Id();
		        att.setId(vid.toString());
		        att.setVersion(objId);
		        att.setAttachmentName(theName);
		        // jar_file_url stays null for any other index, so JMS descriptors carry no
		        // attachment.
		        jar_file_url = att.toString();
			}
			
			if (m_sysConfig == null) {
				m_sysConfig = m_vwSession.fetchSystemConfiguration();
			}
			
			VWQueueDefinition theQueueDef = m_sysConfig.createQueueDefinition(theName, 1);
			if (description != null && description.length() > 0)
				theQueueDef.setDescription(description);
			theQueueDef.setIsConnectorQueue(true);

			// The same index picks the descriptor type: 0 gives the Java descriptor, any other
			// value the JMS descriptor.
			String type = (theTypeIndex == 0) ? "fnpe_java_component_descriptor" : "fnpe_jms_component_descriptor";
			
			ComponentDescriptor cd = new ComponentDescriptor(type, theName, adaptor_name, description, adaptor_class, concurrent_threads, 
							polling_rate, trace_level, startup_mode, jaas_configcontext, jaas_username, jaas_password, exception_submap, 
							cm_version, recovery_timeout, (short)recovery_timeout_unit, processing_timeout, target_class, jar_file_url, 
							queue_name, queue_connection_factory, jndi_url, revision);
			cd.setNumDispatcherTasks(numberDispatcherTasks);
			cd.setEnabled(enableQueueProcess);
			cd.setTargetJar(targetJAR);
			
			// The attribute info is read, updated with the descriptor XML and written back before
			// commit persists it.
			VWAttributeInfo theAttributeInfo = theQueueDef.getAttributeInfo();
			
			theAttributeInfo.setFieldValue("F_ComponentDescriptor", cd.toXML());
			theQueueDef.setAttributeInfo(theAttributeInfo);
			
			m_sysConfig.commit();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	////////////////////////////////////////////////
	//Create Application Roster
	////////////////////////////////////////////////

	public void executeCreateRoster() {
	    // Same create-then-commit pattern as the queue routine, applied to a roster definition.
	    JSONObject ret = new JSONObject();
  	  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String theName = (String) JStruct.get("name");
			String theDescription = (String) JStruct.get("desc");
			
			if (m_sysConfig == null) {
				m_sysConfig = m_vwSession.fetchSystemConfiguration();
			}
			
			VWRosterDefinition theRosterDef = m_sysConfig.createRosterDefinition(theName);
			if (theDescription != null && theDescription.length() > 0)
				theRosterDef.setDescription(theDescription);
			
			m_sysConfig.commit();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	////////////////////////////////////////////////
	//Create Event Log
	////////////////////////////////////////////////

	public void executeCreateEventLog() {
	    // Same create-then-commit pattern, applied to an event log definition.
	    JSONObject ret = new JSONObject();
 	  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String theName = (String) JStruct.get("name");
			String theDescription = (String) JStruct.get("desc");
			
			if (m_sysConfig == null) {
				m_sysConfig = m_vwSession.fetchSystemConfiguration();
			}
			
			VWLogDefinition theLogDef = m_sysConfig.createLogDefinition(theName);
			if (theDescription != null && theDescription.length() > 0)
				theLogDef.setDescription(theDescription);
			
			m_sysConfig.commit();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	////////////////////////////////////////////////
	//Create Application Space
	////////////////////////////////////////////////

	public void executeCreateApplicationSpace() {
	    // Same create-then-commit pattern, applied to an application space definition.
	    JSONObject ret = new JSONObject();
		  
		try {
			JSONObject JStruct = (JSONObject) request.get("data");
			String theName = (String) JStruct.get("name");
			String theDescription = (String) JStruct.get("desc");
			
			if (m_sysConfig == null) {
				m_sysConfig = m_vwSession.fetchSystemConfiguration();
			}
			
			VWApplicationSpaceDefinition theAppSpDef = m_sysConfig.createApplicationSpaceDefinition(theName);
			
			if (theDescription != null && theDescription.length() > 0)
				theAppSpDef.setDescription(theDescription);
			
			m_sysConfig.commit();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}	
	
	//////////////////////////////////////////
	// System Administration Read functions
	//////////////////////////////////////////
	private JSONObject getSystemAdministrationJObject() {
		// Gathers every system-wide setting into one reply; its key names match the sections that
		// executeSaveSysAdmin reads back.
		if (m_sysAdmin == null)
			m_sysAdmin = m_vwSession.fetchSystemAdministration();
		JSONObject jobj = new JSONObject();
		PEJSONSerializationContext context = new PEJSONSerializationContext();
		
		int systemWideFlags = m_sysAdmin.getSystemWideFlags();
		// The system-wide flags go out as an int property, the model attributes as an object array.
		PEPropertyWrapper prop = new PEPropertyWrapper("SystemWideFlags", PEPropertyWrapper.TYPE_INT, Integer.valueOf(systemWideFlags), jobj);
		// Flags and model attributes go through the PE serialization context, while the other
		// settings are put on jobj directly.
		context.serialize(prop);
		
		//Model attributes
		VWAttributeInfo theAttributeInfo = m_sysAdmin.getAttributeInfo();
		if (theAttributeInfo != null) {
			prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, theAttributeInfo, jobj);
			context.serialize(prop);
		}
		
		Locale defaultLocale = m_sysAdmin.getDefaultLocale();
		// A null server locale yields three empty strings rather than omitting the keys.
		String defaultLocaleStr = (defaultLocale == null) ? "" : defaultLocale.getDisplayName();
		String defaultLocaleProgName = (defaultLocale == null) ? "" : defaultLocale.toString();
		// The display name is looked up among the available locales by program name and becomes ""
		// when none matches.
		String defaultDisplayLocaleName = (defaultLocale == null) ? "" : getLocaleDisplayNameBasedOnProgName(defaultLocaleProgName); 
		
		jobj.put(DEFAULT_LOCALE, defaultLocaleStr);
		jobj.put(LOCALE_PROG_NAME, defaultLocaleProgName);
		jobj.put(LOCALE_NAME, defaultDisplayLocaleName);

		String dateTimeMask = m_sysAdmin.getDateTimeMask();
		jobj.put(DATETIME_MASK, dateTimeMask);
		
		String customFileBaseDir = m_sysAdmin.getCustomFileBaseDirectory();
		jobj.put(CUSTOMFILEBASEDIR, customFileBaseDir);
		
		VWRDBObjectDefinition[] tablespaces = m_sysAdmin.getRDBObjectDefinitions();
		
		//Database type
		jobj.put(DATABSE_TYPE, m_vwSession.getDatabaseType());
		
		//Tablespaces
		if (tablespaces != null && tablespaces.length > 0) {
			JSONArray jsonRDBObjects = new JSONArray();
            
            // Each tablespace definition adds one entry; a root other than pe_data, pe_index or
            // pe_blob, compared ignoring case, adds an empty object, so roots {"PE_DATA","x"} give
            // [{"rdbData":loc},{}].
            for (int i = 0; i < tablespaces.length; i++) {
                VWRDBObjectDefinition rdbDef = tablespaces[i];
                JSONObject jsonRDBObj = new OrderedJSONObject();
                jsonRDBObjects.add(jsonRDBObj);
                if (rdbDef.getObjectRoot().compareToIgnoreCase("pe_data") == 0) {
                	jsonRDBObj.put(RDB_DATA, rdbDef.getLocation());
                }
                
                if (rdbDef.getObjectRoot().compareToIgnoreCase("pe_index") == 0) {
                	jsonRDBObj.put(RDB_INDEX, rdbDef.getLocation());
                }
                
                if (rdbDef.getObjectRoot().compareToIgnoreCase("pe_blob") == 0) {
                	jsonRDBObj.put(RDB_BLOB, rdbDef.getLocation());
                }
            }
            jobj.put(RDB_OBJECTS, jsonRDBObjects);
		}

		String theAdminGroup = m_sysAdmin.getAdministratorGroupName();
		jobj.put(ADMIN_GROUP, theAdminGroup);
		
		String POConfigGroup = m_sysAdmin.getConfigurationGroupName();
		jobj.put(CONFIG_GROUP, POConfigGroup);
		
		String POBrokerServletUrl = m_sysAdmin.getPOBrokerServletUrl();
		jobj.put(PO_BROKERSERVLETURL, POBrokerServletUrl);
		
		String POPublicListenerUrl = m_sysAdmin.getPOPublicListenerUrl();
		jobj.put(PO_PUBLICLISTENERURL, POPublicListenerUrl);
		
		//Language Packs
		VWLanguagePack[] languagePKs = m_sysAdmin.getLanguagePacks();
		
		if (languagePKs != null && languagePKs.length > 0) {
			JSONArray jsonLanguagePKs = new JSONArray();
            
            for (int i = 0; i < languagePKs.length; i++) {
            	VWLanguagePack l = languagePKs[i];
                JSONObject jsonLang = new OrderedJSONObject();
                jsonLanguagePKs.add(jsonLang);

                jsonLang.put(LOCALE_NAME, P8ProcessUtil.getLocaleDisplayName(l.getLocaleName()));
                jsonLang.put(LOCALE_PROG_NAME, l.getLocaleName());
            	jsonLang.put(DATETIME_PATTERN, l.getDateTimePattern());
            	jsonLang.put(NUMBER_FORMAT_PATTERN, l.getNumberFormatPattern());
            	jsonLang.put(CHARACTER_SET, l.getCharacterSetName());
            }
            jobj.put(LANGUAGE_PACKS, jsonLanguagePKs);
		}
		
		//AvailableLanguages
		if (m_availableLocaleList == null) {
			if (m_availableLocales == null)
				m_availableLocales = VWSortedLocaleList.getAvailableLocales();
			ArrayList<LocaleElement> localeList = new ArrayList<LocaleElement>();
			JSONArray jsonLocales = new JSONArray();
			
			for (int i = 0; i < m_availableLocales.length; i++) {
				Locale lc = m_availableLocales[i];
				String SDTMask =  P8ProcessUtil.GetDefaultDateTimeFormat(lc);
				String DTIMask = P8ProcessUtil.ConvertDateTimeMask(SDTMask);
				localeList.add(new LocaleElement(lc, lc.getDisplayName(), lc.toString(), lc.getDisplayCountry(), lc.getDisplayLanguage(), DTIMask, SDTMask));

				JSONObject jsonLC = new OrderedJSONObject();
				jsonLocales.add(jsonLC);
				jsonLC.put(LOCALE_NAME, lc.getDisplayName());
				jsonLC.put(LOCALE_PROG_NAME, lc.toString());
				jsonLC.put(LOCALE_COUNTRY, lc.getDisplayCountry());
				jsonLC.put(LOCALE_LANGUAGE, lc.getDisplayLanguage());
				jsonLC.put(LOCALE_DATETIMEMASK_DTI, DTIMask);
				jsonLC.put(LOCALE_DATETIMEMASK_JAVA, SDTMask);
			}
			m_availableLocaleList = localeList;
			jobj.put(AVAILABLE_LOCALES, jsonLocales);
		} else {
			JSONArray jsonLocales = new JSONArray();
			int sz = m_availableLocaleList.size();
			
			for (int i = 0; i < sz; i++) {
				LocaleElement lce = m_availableLocaleList.get(i);

				JSONObject jsonLC = new OrderedJSONObject();
				jsonLocales.add(jsonLC);
				jsonLC.put(LOCALE_NAME, lce.m_name);
				jsonLC.put(LOCALE_PROG_NAME, lce.m_progName);
				jsonLC.put(LOCALE_COUNTRY, lce.m_country);
				jsonLC.put(LOCALE_LANGUAGE, lce.m_language);
				jsonLC.put(LOCALE_DATETIMEMASK_DTI, lce.m_DTIDateTimeMask);
				jsonLC.put(LOCALE_DATETIMEMASK_JAVA, lce.m_JavaDateTimeMask);
			}
			jobj.put(AVAILABLE_LOCALES, jsonLocales);
		}
		//DbExecuteConnections
		VWDBExecuteConnection[] dbExDefs = m_sysAdmin.getDBExecutionConnections();
		JSONArray jsonDBExecutes = new JSONArray();
		
		// An empty or null connection list still produces an empty array under this key.
		if (dbExDefs != null && dbExDefs.length > 0) {
			int sz = dbExDefs.length;
			for (int i = 0; i < sz; i++) {
				VWDBExecuteConnection dbEx = dbExDefs[i];
				JSONObject jsonDBEx = new OrderedJSONObject();
				jsonDBExecutes.add(jsonDBEx);
				jsonDBEx.put("Name", dbEx.getName());
				// OriginalName duplicates Name so the save path can find the stored connection by
				// its old name even after the client edits Name.
				jsonDBEx.put("OriginalName", dbEx.getName());
				jsonDBEx.put("DBName", dbEx.getDbName());
				jsonDBEx.put("DBType", dbEx.getDbType());
				jsonDBEx.put("DBHost", dbEx.getDbHostName());
				jsonDBEx.put("Port", dbEx.getDbPort());
				jsonDBEx.put("UserName", dbEx.getDbUserId());
				// Passwords are never returned; an empty value sent back on save keeps the stored
				// one.
				jsonDBEx.put("Password", "");
				jsonDBEx.put("URL", dbEx.getURL());
				// Status 0 is the code the save switch ignores, so rows the client leaves
				// untouched cause no change.
				jsonDBEx.put(DBEXECUTION_CONNECTIONS_STATUS, 0);
			}
		}
		jobj.put(DBEXECUTION_CONNECTIONS, jsonDBExecutes);
		//Notification Settings
		VWNotificationSettings notification = m_sysAdmin.getNotificationSettings();
		JSONObject jsonNotification = new OrderedJSONObject();
		jobj.put(EMAIL_NOTIFICATION, jsonNotification);
		// Flag 0x40 disables mail sending
		boolean bEmailDisabled = ((systemWideFlags & 0x40) == 0x40); 
		// Mail is reported enabled only when the 0x40 bit is clear, settings exist and an SMTP
		// host is set; flags of 0x40 give "false" even with a host configured.
		bEmailDisabled = (bEmailDisabled || notification == null || notification.getSMTPHostName() == null) ? true : false;
		jsonNotification.put(ENABLED, bEmailDisabled ? "false" : "true");
		
		if (notification != null) {
			jsonNotification.put(HOST, notification.getSMTPHostName());
			jsonNotification.put(PORT, notification.getSMTPPort());
			jsonNotification.put(EMAIL_FROM_ID, notification.getEMailFromId());
			jsonNotification.put(EMAIL_LOGON_ID, notification.getEMailLogonId());
			jsonNotification.put(PASSWORD, PASSWORDCONST);
			jsonNotification.put(ENCODE_FROM_FIELD, notification.getEncodeFromField() ? "true" : "false");
			jsonNotification.put(ALLOW_LOCAL_SMTP_SETTINGS, notification.getAllowLocalSMTPSettings() ? "true" : "false");
		}
		
		int defaultNotificationSetting = m_sysAdmin.getDefaultUserNotificationFlags();
		jobj.put(DEFAULT_NOTIFICATION_SETTING, defaultNotificationSetting);
		
		//Rules listener settings
		String rulesListenerHost = m_sysAdmin.getRulesListenerHostName();
		JSONObject jsonRulesListener = new OrderedJSONObject();
		jobj.put(RULES_LISTENER, jsonRulesListener);
		// Bits 0x400 and 0x800 are the same ones the save path sets from the rules listener's
		// enabled and allowAsyncRules values.
		boolean bRulesEnabled = ((systemWideFlags & 0x400) == 0x400);
		jsonRulesListener.put(ENABLED, bRulesEnabled ? "true" : "false");
		boolean bAllowAsyncRules = ((systemWideFlags & 0x800) == 0x800);
		jsonRulesListener.put(ALLOW_ASYNC_RULES, bAllowAsyncRules ? "true" : "false");
		if (rulesListenerHost != null && rulesListenerHost.length() > 0)
			jsonRulesListener.put(HOST, rulesListenerHost);
		// The port key is omitted unless the stored port is positive; the component manager port
		// below follows the same rule.
		if (m_sysAdmin.getRulesListenerPort() > 0)
			jsonRulesListener.put(PORT, m_sysAdmin.getRulesListenerPort());

		//Component Manager Listener Settings
		String componentMgrHost = m_sysAdmin.getComponentMgrListenerHostName();
		JSONObject jsonComponentMgr = new OrderedJSONObject();
		jobj.put(COMPONENT_MGR, jsonComponentMgr);
		// Enablement here is derived from a non-empty host, matching the save path, which clears
		// the host when the manager is disabled.
		boolean bCompMgrEnabled = (componentMgrHost != null && componentMgrHost.length() > 0);
		jsonComponentMgr.put(ENABLED, bCompMgrEnabled ? "true" : "false");
		if (componentMgrHost != null && componentMgrHost.length() > 0)
			jsonComponentMgr.put(HOST, componentMgrHost);
		if (m_sysAdmin.getComponentMgrListenerPort() > 0)
			jsonComponentMgr.put(PORT, m_sysAdmin.getComponentMgrListenerPort());
		
		//Server instance settings
		VWServerInstanceSettings[] vwsvrInstSetingList = m_sysAdmin.getServerInstanceSettingsItems();

		if (vwsvrInstSetingList != null && vwsvrInstSetingList.length > 0) {
			JSONArray jsonSvrInstSettingList = new JSONArray();
            
            for (int i = 0; i < vwsvrInstSetingList.length; i++) {
            	VWServerInstanceSettings st = vwsvrInstSetingList[i];
                JSONObject jsonSvrInstSetting = new OrderedJSONObject();
                jsonSvrInstSettingList.add(jsonSvrInstSetting);
                jsonSvrInstSetting.put(INSTANCE_NAME, st.getInstanceName());
                jsonSvrInstSetting.put(IS_DEFAULT, st.isDefault()); 
                String[] settingNames = st.getSettingNames(false);
                
        		// An instance without settings gets no properties key, but the save path needs a
        		// properties array on every instance it receives.
        		if (settingNames != null && settingNames.length > 0) {
        			JSONArray jsonSettingNames = new JSONArray();
          			jsonSvrInstSetting.put(PROPERTIES, jsonSettingNames);
                    
                    for (int j = 0; j < settingNames.length; j++) {
                    	String key = settingNames[j];
                        JSONObject jsonSetting = new OrderedJSONObject();
                        jsonSettingNames.add(jsonSetting);
                        jsonSetting.put(NAME, key);
                        jsonSetting.put(VALUE, st.getValue(key));
                    }
        		}
            }
            jobj.put(SERVER_INSTANCE_SETTINGS, jsonSvrInstSettingList);
		}
		return jobj;
	}
  
	////////////////////////////////////////////////////////
	//Fetch isRegion Locked status
	////////////////////////////////////////////////////////
	
	private JSONObject getIsRegionLocked() {
		// Returns the lock state as the string "true" or "false", like the other flags in these
		// replies.
		int regionStatus = m_vwSession.fetchRegionLockStatus();
		// Status 2 means the region is locked
		boolean isRegionLocked =  (regionStatus == 2);
		
		JSONObject jobj = new JSONObject();
	    jobj.put(IS_REGION_LOCKED, isRegionLocked ? "true" : "false");
		return jobj;
	}
	
	//////////////////////////////////////////
	// Get List Available Locales
	//////////////////////////////////////////
	private JSONObject getListAvailableLocales() {
		// Needs no session; it recomputes every locale entry and refreshes the shared static list.
		JSONObject jobj = new JSONObject();
		
		if (m_availableLocales == null)
			m_availableLocales = VWSortedLocaleList.getAvailableLocales();
		// This rebuilds the shared static list on every call and replaces it once it is full.
		ArrayList<LocaleElement> localeList = new ArrayList<LocaleElement>();
		
		JSONArray jsonLocales = new JSONArray();
		
		for (int i = 0; i < m_availableLocales.length; i++) {
			Locale lc = m_availableLocales[i];
			String SDTMask =  P8ProcessUtil.GetDefaultDateTimeFormat(lc);
			String DTIMask = P8ProcessUtil.ConvertDateTimeMask(SDTMask);
			localeList.add(new LocaleElement(lc, lc.getDisplayName(), lc.toString(), lc.getDisplayCountry(), lc.getDisplayLanguage(), DTIMask, SDTMask));

			JSONObject jsonLC = new OrderedJSONObject();
			jsonLocales.add(jsonLC);
			jsonLC.put(LOCALE_NAME, lc.getDisplayName());
			jsonLC.put(LOCALE_PROG_NAME, lc.toString());
			jsonLC.put(LOCALE_COUNTRY, lc.getDisplayCountry());
			jsonLC.put(LOCALE_LANGUAGE, lc.getDisplayLanguage());
			jsonLC.put(LOCALE_DATETIMEMASK_DTI, DTIMask);
			jsonLC.put(LOCALE_DATETIMEMASK_JAVA, SDTMask);
		}
		m_availableLocaleList = localeList;
		jobj.put(AVAILABLE_LOCALES, jsonLocales);
		return jobj;
	}
	//////////////////////////////////////////
	// Get Default Locale
	//////////////////////////////////////////
	private JSONObject getDefaultLocale() {
		// Reports the JVM's default locale, not the workflow server's, together with its converted
		// date-time mask.
		JSONObject jobj = new JSONObject();
		Locale defaultLocale = Locale.getDefault();
		String localeProgName = defaultLocale.toString();
		String localeDisplayName = defaultLocale.getDisplayName();
		String SDTMask =  P8ProcessUtil.GetDefaultDateTimeFormat(defaultLocale);
		String DTIMask = P8ProcessUtil.ConvertDateTimeMask(SDTMask);
		jobj.put(LOCALE_PROG_NAME, localeProgName);
		jobj.put(LOCALE_NAME, localeDisplayName);
		jobj.put(LOCALE_DATETIMEMASK_DTI, DTIMask);
		
		return jobj;
	}
	
	////////////////////////////////////////////////////////
	//Get Locale Name Based On Program Name
	////////////////////////////////////////////////////////
	private String getLocaleDisplayNameBasedOnProgName(String localeProgName) {
		// Matches program names ignoring case, so "en_us" finds the locale whose toString is
		// "en_US"; no match returns "".
		if (m_availableLocales == null)
			m_availableLocales = VWSortedLocaleList.getAvailableLocales();
		
		for (int i = 0; i < m_availableLocales.length; i++) {
			Locale lc = m_availableLocales[i];
			if (lc.toString().equalsIgnoreCase(localeProgName))
				return lc.getDisplayName();
		}
		return "";
	}

	//////////////////////////////////////////
	// System Configuration Read functions
	//////////////////////////////////////////
	private JSONObject getSystemConfigurationJObject() {
		// The system configuration object is serialized as a whole with a context that holds the
		// session.
		if (m_sysConfig == null)
			m_sysConfig = m_vwSession.fetchSystemConfiguration();
		JSONObject jobj = new JSONObject();
		PEJSONSerializationContext scontext = new PEJSONSerializationContext();
		scontext.setSession(m_vwSession);
		VWSystemConfiguration sconf = m_vwSession.fetchSystemConfiguration();
		jobj = (JSONObject) scontext.serialize(sconf);

		return jobj;
	}
	
	/////////////////////////////
	// Get Region Administration
	/////////////////////////////
	private JSONObject getRegionAdminJObject() {
		// Collects region state and its tablespace definitions; each definition's array position
		// is sent as rowIndex for use on save.
		if (m_regionAdmin == null)
			m_regionAdmin = m_vwSession.fetchRegionAdministration();
		//Table Space in use
		String[] tSpaceInUse = m_regionAdmin.getTableSpacesInUse();
		String tableSpaceInUse = null;
		
		boolean regionInitialized = false;
		
		// Trimmed names are joined with newlines, so {" a ","b"} becomes "a\nb\n"; any name at all
		// marks the region initialized.
		if (tSpaceInUse != null && tSpaceInUse.length > 0) {
			StringBuffer tsBuffer = new StringBuffer();
			
			for (int i = 0; i < tSpaceInUse.length; i++)
				tsBuffer.append(tSpaceInUse[i].trim() + "\n");
			tableSpaceInUse = tsBuffer.toString();
			regionInitialized = true;
		}
		
		// Is Locked
		boolean isRegionLocked = m_regionAdmin.isRegionLocked();
		// Is Backup Enabled
		boolean isRegionBKEnabled = m_regionAdmin.isRegionBackupEnabled();
		// RDB Objects
		VWRDBObjectDefinition[] tablespaces = m_regionAdmin.getRDBObjectDefinitions();
		JSONObject jobj = new JSONObject();
		jobj.put(CONNECTION_POINT_NAME, m_cpName);
		jobj.put(DATABSE_TYPE, m_vwSession.getDatabaseType());
		// This key holds null when no tablespaces are in use.
		jobj.put(TABLESPACES_IN_USE, tableSpaceInUse);
		jobj.put(IS_REGION_LOCKED, isRegionLocked ? "true" : "false");
		jobj.put(IS_REGION_BK_ENABLED, isRegionBKEnabled ? "true" : "false");
		jobj.put(IS_REGION_INITIALIZED, regionInitialized ? "true" : "false");
		
		//Tablespaces
		if (tablespaces != null && tablespaces.length > 0) {
			JSONArray jsonRDBObjects = new JSONArray();
            
            for (int i = 0; i < tablespaces.length; i++) {
                VWRDBObjectDefinition rdbDef = tablespaces[i];
                JSONObject jsonRDBObj = new OrderedJSONObject();
                jsonRDBObjects.add(jsonRDBObj);
                // rowIndex is only meaningful while getRDBObjectDefinitions returns the
                // definitions in the same order on the later save request.
                jsonRDBObj.put(RDB_TBL_ROW_IDEX, i);
                jsonRDBObj.put(RDB_BASE, rdbDef.getObjectRoot());
                jsonRDBObj.put(RDB_TYPE, rdbDef.getType());
                jsonRDBObj.put(RDB_REGION_ID, rdbDef.getIsolatedRegionNumber());
                jsonRDBObj.put(RDB_TABLE_NAME, rdbDef.getLogicalTableName());
                jsonRDBObj.put(RDB_INDEX_NAME, rdbDef.getLogicalIndexName());
                jsonRDBObj.put(RDB_LOCATION, rdbDef.getLocation());
            }
            jobj.put(RDB_OBJECTS, jsonRDBObjects);
		}
		return jobj;
	}
	
	/**
	 * Resolves a client rowIndex to a definition; the array is fetched once and reused for every
	 * row of a save, and an index outside it yields null, which callers skip.
	 */
	private VWRDBObjectDefinition getRDBObject(int rowIndex) {
		if (m_regionAdmin == null) {
			m_regionAdmin = m_vwSession.fetchRegionAdministration();
		}
		if (m_rdbDefinitions == null)
			m_rdbDefinitions = m_regionAdmin.getRDBObjectDefinitions();
			
		if (rowIndex >= 0 && rowIndex < m_rdbDefinitions.length)
			return m_rdbDefinitions[rowIndex];
		else
			return null;
	}
	/////////////////////////////////////////////////
	// Base64 Decode
	/////////////////////////////////////////////////
	private String base64Decode(String encStr) {
		// Decodes with the platform default charset, the counterpart of getBytes in base64Encode.
		byte[] bArray = Base64.decode(encStr);
		return new String(bArray);
	}
	/////////////////////////////////////////////////
	// Base64 Encode
	/////////////////////////////////////////////////
	private String base64Encode(String encStr) {
		return Base64.encode(encStr.getBytes());
	}
	/////////////////////////////////////////////////
	// findLocale
	/////////////////////////////////////////////////
	private Locale findLocale(String localeName, boolean isProgName) {
		// Returns the first available locale whose program name (isProgName true) or display name
		// matches ignoring case, or null; a null localeName throws NullPointerException.
		Locale theLocale = null;
				
		if (m_availableLocales == null)
			m_availableLocales = VWSortedLocaleList.getAvailableLocales();
		
		if (m_availableLocales != null && m_availableLocales.length > 0) {
			for (int i = 0; i < m_availableLocales.length; i++) {
				Locale lc = m_availableLocales[i];
				String lcName = (isProgName)? lc.toString(): lc.getDisplayName();
				if (localeName.equalsIgnoreCase(lcName)) {
					theLocale = lc;
					break;
				}
			}
		}
		return theLocale;
	}
	/////////////////////////////////////////////////
	// Save system administration data: runtime flags, general settings,
	// language packs, DB execute connections, e-mail notification,
	// listeners, server instances and model attributes
	/////////////////////////////////////////////////
	private void executeSaveSysAdmin() throws Exception {
	    // Applies each section present in the save payload to the system administration object and
	    // commits once at the end; absent sections leave their settings untouched.
	    JSONObject ret = null;
	    
		try {
			if (m_sysAdmin == null) {
				m_sysAdmin = m_vwSession.fetchSystemAdministration();
			}
			
			// Starting from the server's current flags keeps every bit that this save does not
			// manage.
			int systemWideFlags = m_sysAdmin.getSystemWideFlags();
			boolean setSWFlags = false;
			
			JSONObject jSysAdmin = (JSONObject) request.get("data");
			JSONObject jRuntimeOptions = (JSONObject) jSysAdmin.get(RUNTIMEFLAGS);
			if (jRuntimeOptions != null) {
				boolean enableLoopDetect = getBoolean(jRuntimeOptions, ENABLE_LOOP_DETECT);
				boolean removeExpiredTimer = getBoolean(jRuntimeOptions, REMOVE_EXPIRED_TIMER);
				boolean deleteParent = getBoolean(jRuntimeOptions, DELETE_PARENT);
				boolean enableConsistentReturn = getBoolean(jRuntimeOptions, ENABLE_CONSISTENT_RETURN);
				boolean enableProcessTermination = getBoolean(jRuntimeOptions, ENABLE_PROCESS_TERMINATION);
				boolean enableCBEAdapter = getBoolean(jRuntimeOptions, ENABLE_CBEADAPTER);

				// Each option sets its bit or clears it when set; with flags 0x43 and
				// enableLoopDetect false, 0x43 & 0x1 is 1, so the XOR gives 0x42.
				if (enableLoopDetect)
					systemWideFlags = systemWideFlags | 0x1;
				else if ((systemWideFlags & 0x1) == 0x1)
							systemWideFlags ^= 0x1;
				
				if (removeExpiredTimer)
					systemWideFlags = systemWideFlags | 0x2;
				else if ((systemWideFlags & 0x2) == 0x2)
							systemWideFlags ^= 0x2;
				
				if (deleteParent)
					systemWideFlags = systemWideFlags | 0x4;
				else if ((systemWideFlags & 0x4) == 0x4)
							systemWideFlags ^= 0x4;
				
				if (enableConsistentReturn)
					systemWideFlags = systemWideFlags | 0x200;
				else if ((systemWideFlags & 0x200) == 0x200)
							systemWideFlags ^= 0x200;

				// These two bits are inverted: a checked option clears the bit, so
				// enableProcessTermination false sets 0x20.
				if (!enableProcessTermination) //Reverse UI mapping
					systemWideFlags = systemWideFlags | 0x20;
				else if ((systemWideFlags & 0x20) == 0x20)		
							systemWideFlags ^= 0x20;
				
				if (!enableCBEAdapter) //Reverse UI mapping
					systemWideFlags = systemWideFlags | 0x100;
				else if ((systemWideFlags & 0x100) == 0x100)
							systemWideFlags ^= 0x100;
				setSWFlags = true;
			}
			
			// Every general setter runs with whatever the object holds, so a missing key writes
			// null; the client must send all general fields together.
			JSONObject jGeneral = (JSONObject) jSysAdmin.get(GENERAL);
			if (jGeneral != null) {
				//DefaultLocale
				String theLocaleName = (String) jGeneral.get(LOCALE_PROG_NAME);
				// The locale is applied only when its program name matches an available locale; an
				// unknown name leaves the server locale as it was.
				Locale defaultLocale = findLocale(theLocaleName, true);
				
				if (defaultLocale != null)
					m_sysAdmin.setDefaultLocale(defaultLocale);
				
				//DateTime Mask
				String theDateTimeMask = (String) jGeneral.get(DATETIME_MASK);
				m_sysAdmin.setDateTimeMask(theDateTimeMask);
				
				//CustomFileBaseDirectory
				String theCustomFileBaseDirectory = (String) jGeneral.get(CUSTOMFILEBASEDIR);
				m_sysAdmin.setCustomFileBaseDirectory(theCustomFileBaseDirectory);
				
				//RDB Objects
				String theDataLocation = (String) jGeneral.get(RDB_DATA);
				String theIndexLocation = (String) jGeneral.get(RDB_INDEX);
				String theBlobLocation = (String) jGeneral.get(RDB_BLOB);
				// The three tablespace locations are addressed by their fixed root names, the same
				// roots the read side recognises.
				m_sysAdmin.setRDBObjectLocation("pe_data", theDataLocation);
				m_sysAdmin.setRDBObjectLocation("pe_index", theIndexLocation);
				m_sysAdmin.setRDBObjectLocation("pe_blob", theBlobLocation);
				
				// Administration group
				String theAdminGroup = (String) jGeneral.get(ADMIN_GROUP);
				m_sysAdmin.setAdministratorGroupName(theAdminGroup);

				// Configuration group
				String theConfigGroup = (String) jGeneral.get(CONFIG_GROUP);
				m_sysAdmin.setConfigurationGroupName(theConfigGroup);

				//PO Broker Servlet Url
				String theBrokerServletUrl = (String) jGeneral.get(PO_BROKERSERVLETURL);
				m_sysAdmin.setPOBrokerServletUrl(theBrokerServletUrl);
				
				//PO Listener Url
				String thePublicListenerUrl = (String) jGeneral.get(PO_PUBLICLISTENERURL);
				m_sysAdmin.setPOPublicListenerUrl(thePublicListenerUrl);
			}
			
			JSONObject jLanguagePK = (JSONObject) jSysAdmin.get(LANGUAGE_PACKS);
			if (jLanguagePK != null) {
				VWLanguagePack[] serverLanguagePKs = m_sysAdmin.getLanguagePacks();
				// The "modifiedLanguagePacks" array and each entry's status must be present;
				// either missing throws.
				JSONArray languagePacks = (JSONArray) jLanguagePK.get("modifiedLanguagePacks");
				for (Iterator itx = languagePacks.iterator(); itx.hasNext();) {
					JSONObject jItem = (JSONObject) itx.next();
					String localeName = (String) jItem.get("Name");
					String dateTimePattern = (String) jItem.get(DATETIME_PATTERN);
					String numberFormatPattern = (String) jItem.get(NUMBER_FORMAT_PATTERN);
					String characterSet = (String) jItem.get(CHARACTER_SET);
					String notificationTemplateDirectory = (String) jItem.get(NOTIFICATION_TEMPLATE_DIR);
					//locale: does not change, no need to update
					//dateTimePattern ,numberFormatPattern, characterSet
					Long status = (Long) jItem.get("status");
					VWLanguagePack modifiedLPDef = null;
					switch (status.intValue()) {
					case STATUS_UNCHANGED:
						break;
					case STATUS_MODIFIED:
						// The break sits inside the if, so a modified pack not found on the server
						// falls into the creation branch below.
						modifiedLPDef = findVWLanguagePack(localeName, serverLanguagePKs);
						if (modifiedLPDef != null) {
							modifiedLPDef.setDateTimePattern(dateTimePattern);
							modifiedLPDef.setNumberFormatPattern(numberFormatPattern);
							modifiedLPDef.setCharacterSetName(characterSet);
							if (notificationTemplateDirectory != null && notificationTemplateDirectory.length() > 0)
								modifiedLPDef.updateTemplateFiles(notificationTemplateDirectory);
							break;
						}
						// Not on the server yet: create it as new
					 case STATUS_NEW:
						 // A pack is created only for a locale known to VWSortedLocaleList; an
						 // unknown locale name is skipped silently.
						 Locale newLocale = findLocale(localeName, true);
						 if (newLocale != null) {
							 VWLanguagePack newLPDef = m_sysAdmin.createLanguagePack(newLocale);
							 newLPDef.setDateTimePattern(dateTimePattern);
							 newLPDef.setNumberFormatPattern(numberFormatPattern);
							 newLPDef.setCharacterSetName(characterSet);
							 if (notificationTemplateDirectory != null && notificationTemplateDirectory.length() > 0)
								 newLPDef.updateTemplateFiles(notificationTemplateDirectory);
						 }
						break;
					  case STATUS_DELETED:
						  modifiedLPDef = findVWLanguagePack(localeName, serverLanguagePKs);
						  if (modifiedLPDef != null)
						  		m_sysAdmin.deleteLanguagePack(modifiedLPDef);
						    break;
					}
				}
			}
			
			//DbExecuteConnections
			VWDBExecuteConnection dbEx = null;
			JSONArray jDBExecutions = (JSONArray) jSysAdmin.get(DBEXECUTION_CONNECTIONS);
			if (jDBExecutions != null) {
				for (Iterator itx = jDBExecutions.iterator(); itx.hasNext();) {
					JSONObject jItem = (JSONObject) itx.next();
					// Connections are looked up by OriginalName; a create uses it as the initial
					// name, and setDBExecute then renames to Name when the two differ.
					String theName = (String) jItem.get("OriginalName");
					long op = (Long) jItem.get(DBEXECUTION_CONNECTIONS_STATUS);
					switch ((int)op) {
						case 0:
							break;
						case 1:
							dbEx = m_sysAdmin.getDBExecutionConnection(theName);
							setDBExecute(dbEx, jItem);
							break;
						case 2:
							dbEx = m_sysAdmin.getDBExecutionConnection(theName);
							m_sysAdmin.deleteDBExecutionConnection(dbEx);
							break;
						case 3:
							dbEx = m_sysAdmin.createDBExecutionConnection(theName);
							setDBExecute(dbEx, jItem);
							break;
					}
				}
			}
			
			//EMAIL_NOTIFICATION
			JSONObject jEmail = (JSONObject) jSysAdmin.get(EMAIL_NOTIFICATION);
			if (jEmail != null) {
				VWNotificationSettings eNotification = m_sysAdmin.getNotificationSettings();
				
				// Enabling mail clears the 0x40 bit, and disabling sets it; the new flags are
				// written later with the other sections.
				boolean bEmailEnabled = getBoolean(jEmail, ENABLED);
				if (bEmailEnabled) {
					if ((systemWideFlags & 0x40) == 0x40) { 
						systemWideFlags ^= 0x40;
					}
					
					boolean bAllowLocalSMTPSettings = getBoolean(jEmail, ALLOW_LOCAL_SMTP_SETTINGS); 
					eNotification.setAllowLocalSMTPSettings(bAllowLocalSMTPSettings);
					
					// With local SMTP settings disallowed, host, port, ids and password stay as
					// stored on the server.
					if (bAllowLocalSMTPSettings) {
						String smtpHost = (String) jEmail.get(HOST);
						// The port must arrive as a JSON integer; a missing port throws on
						// unboxing.
						int smtpPort= ((Long)jEmail.get(PORT)).intValue();
						String emailFromId = (String) jEmail.get(EMAIL_FROM_ID);
						String loginId = (String) jEmail.get(EMAIL_LOGON_ID);
						String emailPWDBase64 = (String) jEmail.get(PASSWORD);
						String emailPWD = base64Decode(emailPWDBase64);
						
						boolean bEncode = getBoolean(jEmail, ENCODE_FROM_FIELD);
						
						eNotification.setSMTPHostName(smtpHost);
						eNotification.setSMTPPort(smtpPort);
						eNotification.setEMailFromId(emailFromId);
						eNotification.setEMailLogonId(loginId);
						
						// The masked value means the password was not changed
						if (emailPWD == null || emailPWD.compareTo(PASSWORDCONST) != 0)
							eNotification.setEMailPassword(emailPWD);
						
						eNotification.setEncodeFromField(bEncode);
					}
				} else {
					systemWideFlags = (systemWideFlags |  0x40);
				}
				
				// The default notification setting is read from the top-level payload, not the
				// email object, and only when an email object is present.
				long defaultNotificationSetting = (Long) jSysAdmin.get(DEFAULT_NOTIFICATION_SETTING);
				m_sysAdmin.setDefaultUserNotificationFlags((int)defaultNotificationSetting);
				setSWFlags = true;
			}

			JSONObject jRules = (JSONObject) jSysAdmin.get(RULES_LISTENER);
			if (jRules != null) {
				boolean rulesEnabled = getBoolean(jRules, ENABLED);
				boolean allowAsyncRules = getBoolean(jRules, ALLOW_ASYNC_RULES);
				String rulesHost = (String) jRules.get(HOST);
				// The rules port must be a JSON integer and the host is always written, even when
				// the listener is disabled.
				int rulesPort = ((Long) jRules.get(PORT)).intValue();
				m_sysAdmin.setRulesListenerHostName(rulesHost);
				m_sysAdmin.setRulesListenerPort(rulesPort);
				if (rulesEnabled)
					systemWideFlags = systemWideFlags | 0x400;
				else if ((systemWideFlags & 0x400) == 0x400)
					systemWideFlags ^= 0x400;
		
				if (allowAsyncRules)
					systemWideFlags = systemWideFlags | 0x800;
				else if ((systemWideFlags & 0x800) == 0x800)
					systemWideFlags ^= 0x800;
				
				setSWFlags = true;
			}
			
			JSONObject jCompMgr = (JSONObject) jSysAdmin.get(COMPONENT_MGR);
			if (jCompMgr != null) {
				boolean compMgrEnabled =  getBoolean(jCompMgr,ENABLED);
				String compMgrHost = (String) jCompMgr.get("host");
				int  compMgrPort= ((Long) jCompMgr.get("port")).intValue();
				// Disabling the component manager clears its host, which the read side reports as
				// disabled; this section changes no flag bits.
				if (!compMgrEnabled)
					compMgrHost = null;
				m_sysAdmin.setComponentMgrListenerHostName(compMgrHost);
				m_sysAdmin.setComponentMgrListenerPort(compMgrPort);
			}

			// Flags are written once after the runtime, email and rules sections, so bits changed
			// by all three land together.
			if (setSWFlags)
				m_sysAdmin.setSystemFlags(systemWideFlags);
			
			//Advanced
			JSONObject jAdvanced = (JSONObject) jSysAdmin.get(ADVANCED);
			
			if (jAdvanced != null) {
				JSONArray serverInstances = (JSONArray) jAdvanced.get("serverInstances");
				
				for (Iterator isis = serverInstances.iterator(); isis.hasNext();) {
					JSONObject jServerInstance = (JSONObject) isis.next();
					String serverName = (String) jServerInstance.get("instanceName");
					boolean bIsDefault = getBoolean(jServerInstance, "isDefault");
					JSONArray JProperties = (JSONArray) jServerInstance.get("properties");
					Iterator iProps = JProperties.iterator();
					Long status = (Long) jServerInstance.get("status");
					 VWServerInstanceSettings theInstance = null;
					 String[] settingNames = null;
					 
					  // Unchanged instances keep theInstance null and are skipped, although their
					  // properties array is still required.
					  if (status.longValue() != STATUS_UNCHANGED) {
							if (bIsDefault) {
								theInstance = m_sysAdmin.getDefaultServerInstanceSettingsItem();
							} else {
								theInstance = m_sysAdmin.getServerInstanceSettingsItem(serverName);
							}
							// Setting names are captured before any update, so the removal pass
							// compares against the server's original set.
							settingNames = theInstance.getSettingNames(false);
					  }
					  
						if (theInstance != null) {
							ArrayList<String>currentProps = new ArrayList<String>();
							while (iProps.hasNext()) {
									JSONObject jProp = (JSONObject) iProps.next();
									String theKey = (String) jProp.get("name");
									String theValue = (String) jProp.get("value");
									theInstance.setValue(theKey, theValue);
									currentProps.add(theKey);
								}
								
								//Delete properties
							   if (settingNames != null) {
									for (int i = 0; i < settingNames.length; i++) {
										if (!currentProps.contains(settingNames[i]))
												theInstance.setValue(settingNames[i], null);
									}
							  }
						}
				}
			}
			
			//Model Attributes
			JSONObject jmodelAttributes = (JSONObject) jSysAdmin.get(MODEL_ATTRIBUTES);
			
			if (jmodelAttributes != null) {
				VWAttributeInfo serverAttributeInfo = m_sysAdmin.getAttributeInfo();
				JSONArray modelAttrs = (JSONArray) jmodelAttributes.get("modifiedModelAttrs");
				 
				for (Iterator itx = modelAttrs.iterator(); itx.hasNext();) {
					JSONObject jItem = (JSONObject) itx.next();
					String name = (String) jItem.get("Name");
					int status = ((Long)jItem.get("Status")).intValue();
					int type = ((Long)jItem.get("Type")).intValue();
					Object objValue = jItem.get("Value");
					// Type 1 values arriving as JSON integers are narrowed to Integer before
					// storage; other types are stored as received.
					if (type == 1 && objValue instanceof Long)
						objValue = new Integer(((Long)objValue).intValue());
					
					switch (status) {
					case STATUS_UNCHANGED:
						break;
					case STATUS_MODIFIED:
					case STATUS_NEW:
						serverAttributeInfo.setFieldValue(name, objValue);
						 break;
				   case STATUS_DELETED:
					   serverAttributeInfo.deleteField(name);
					   break;
					}
				 }
			}
			// commit is the last step, so an exception in any earlier section skips it and no
			// reply is written.
			m_sysAdmin.commit();
			ret = new JSONObject();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/////////////////////////////////////////////////
	// Save RDB configurations
	/////////////////////////////////////////////////
	private void executeSaveRDB() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, 
	    IllegalArgumentException, IllegalAccessException, InvocationTargetException{
	    // Applies tablespace row changes and the backup setting to the region, then commits once.
	    JSONObject ret = null;
		try {
			if (m_regionAdmin == null) {
				m_regionAdmin = m_vwSession.fetchRegionAdministration();
			}
			
			JSONObject jObj = (JSONObject) request.get("data");
			Object obj = jObj.get(RDB_ENABLE_UNIQUE_TS_CHANGED);
			boolean bEnableBKChanged = false;
			
			// Both backup keys are optional; missing or non-Boolean values read as false, so
			// without the changed flag the backup setting is never touched.
			if (obj != null && obj instanceof Boolean)
				bEnableBKChanged = ((Boolean)obj).booleanValue();
			
			boolean bEnableBackup = false; 
			obj = jObj.get(RDB_ENABLE_UNIQUE_TS);
			
			if (obj != null && obj instanceof Boolean)
				bEnableBackup = ((Boolean)obj).booleanValue();
			
			JSONArray tblSpaces = (JSONArray) jObj.get(RDB_MODIFIED_TS_CONFIGS);
			
			for (Iterator itx = tblSpaces.iterator(); itx.hasNext();) {
				JSONObject jItem = (JSONObject) itx.next();
				String base = (String) jItem.get(RDB_BASE);
				String location = (String) jItem.get(RDB_LOCATION);
				String type = (String) jItem.get(RDB_TYPE);
				String tableName = (String) jItem.get(RDB_TABLE_NAME);
				String indexName = (String) jItem.get(RDB_INDEX_NAME);
				// rowIndex is used only for modified and deleted rows, where getRDBObject maps it
				// back to the definition array.
				Long rowIndex = (Long) jItem.get(RDB_TBL_ROW_IDEX);
				Long status = (Long) jItem.get(RDB_STATUS);
				VWRDBObjectDefinition rdbdef = null;
				switch (status.intValue()) {
				case STATUS_UNCHANGED:
					break;
				case STATUS_MODIFIED:
					rdbdef = getRDBObject(rowIndex.intValue());
					if (rdbdef != null) {
						rdbdef.setObjectRoot(base);
						rdbdef.setLocation(location);
						rdbdef.setType(type);
						rdbdef.setLogicalTableName(tableName);
						rdbdef.setLogicalIndexName(indexName);
					}
					break;
			   case STATUS_NEW:
				   // New rows are created from their fields, so their rowIndex is ignored.
				   rdbdef = m_regionAdmin.createRDBObjectDefinition(base, type, tableName, indexName, location);
				  break;
			  case STATUS_DELETED:
				  rdbdef = getRDBObject(rowIndex.intValue());
				  if (rdbdef != null)
					  m_regionAdmin.deleteRDBObjectDefinition(rdbdef);
				    break;
				}
			}
			
			if (bEnableBKChanged)
				m_regionAdmin.setRegionBackupEnabled(bEnableBackup);
			
			// Row changes and the backup flag become persistent only through this commit.
			m_regionAdmin.commit();
			ret = new JSONObject();
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/////////////////////////////////////////////////
	// Create Isolated Region
	/////////////////////////////////////////////////
	private void executeCreateIsolatedRegion() throws Exception {
		// Creates an isolated region from an init struct without using a session, then opens one
		// on the new connection point to set options the struct lacks.
		JSONObject ret = new JSONObject();

		try {
			JSONObject JinitStruct = (JSONObject) request.get("data");
			String theDateTimeMask = (String) JinitStruct.get(DATETIME_MASK);
			String theDefaultLocaleProgName = (String) JinitStruct.get("defaultLocale");
			String theSysAdminGroupName = (String) JinitStruct.get("sysAdminGroup");
			String theSysConfigGroupName = (String) JinitStruct.get("sysConfigGroup");
			String theConnectionPointName = (String) JinitStruct.get("ConnectionPointName");
			String theRegionDisplayName = (String) JinitStruct.get("IRName");
			String IRNumber = (String) JinitStruct.get("IRNumber");
			String theCustomFileBaseDirectory = (String) JinitStruct.get(CUSTOMFILEBASEDIR);
			String theBrokerServletUrl = (String) JinitStruct.get(PO_BROKERSERVLETURL);
			String thePublicListenerUrl = (String) JinitStruct.get(PO_PUBLICLISTENERURL);
			
			int theIsolatedRegionNumber = 0;
			
			// IRNumber arrives as a string; a non-numeric value throws NumberFormatException, and
			// 0 or a negative value leaves the region number unset.
			if (IRNumber != null && IRNumber.length() > 0) {
				theIsolatedRegionNumber = Integer.valueOf(IRNumber);
			}
			
			String sysrdbData = (String) JinitStruct.get("sysrdbData");
			String sysrdbIndex = (String) JinitStruct.get("sysrdbIndex");
			String sysrdbBlob = (String) JinitStruct.get("sysrdbBlob");
			JSONArray JrdbObjectList = (JSONArray) JinitStruct.get("rdbObjects");
			boolean bEnableBackup = false;
			Object obj = JinitStruct.get("enableUniqueTS");
			
			if (obj != null && obj instanceof Boolean)
				bEnableBackup = ((Boolean)obj).booleanValue();
			
			VWProcessStoreInitStruct IRinitStruct = new VWProcessStoreInitStruct();
			IRinitStruct.setConnectionPointName(theConnectionPointName);
			
			// Each optional field is passed on only when non-empty, letting the struct keep its
			// defaults otherwise.
			if (theDateTimeMask != null && theDateTimeMask.length() > 0)
				IRinitStruct.setDateTimeMask(theDateTimeMask);
			
			if (theDefaultLocaleProgName != null && theDefaultLocaleProgName.length() > 0)
				IRinitStruct.setDefaultLocale(theDefaultLocaleProgName);
			
			if (theSysAdminGroupName != null && theSysAdminGroupName.length() > 0)
			 IRinitStruct.setSysAdminGroupName(theSysAdminGroupName);

			if (theSysConfigGroupName != null && theSysConfigGroupName.length() > 0)
				IRinitStruct.setSysConfigGroupName(theSysConfigGroupName);
			
			if (theRegionDisplayName != null && theRegionDisplayName.length() > 0)
				IRinitStruct.setRegionDisplayName(theRegionDisplayName);
			
			if (theIsolatedRegionNumber > 0)
				IRinitStruct.setIsolatedRegionNumber(theIsolatedRegionNumber);
			
			IRinitStruct.setEnableRegionForBackup(bEnableBackup);
			
			//RDB Objects
			if (sysrdbData != null && sysrdbData.length() > 0) {
				IRinitStruct.setProcessStoreDataTableSpace(sysrdbData);
			}
			if (sysrdbIndex != null && sysrdbIndex.length() > 0)
				IRinitStruct.setProcessStoreIndexTableSpace(sysrdbIndex);
			if (sysrdbBlob != null && sysrdbBlob.length() > 0)
				IRinitStruct.setProcessStoreBlobTableSpace(sysrdbBlob);
			if (JrdbObjectList != null) {
				for (Iterator itx = JrdbObjectList.iterator(); itx.hasNext();) {
					JSONObject jItem = (JSONObject) itx.next();
					String base = (String) jItem.get("base");
					String theLocation = (String) jItem.get("location");
					String theType = (String) jItem.get("type");
					String theLogicalTableName = (String) jItem.get("tableName");
					String theLogicalIndexName = (String) jItem.get("indexName");
					// Rows are routed by base ignoring case; unknown bases are ignored, and a row
					// without base throws NullPointerException.
					if (base.compareToIgnoreCase("pe_data") == 0)
						IRinitStruct.setRegionDataTableSpace(theType, theLogicalTableName, theLogicalIndexName, theLocation);
					else if (base.compareToIgnoreCase("pe_index") == 0)
						IRinitStruct.setRegionIndexTableSpace(theType, theLogicalTableName, theLogicalIndexName, theLocation);
					else if (base.compareToIgnoreCase("pe_blob") == 0)
						IRinitStruct.setRegionBlobTableSpace(theType, theLogicalTableName, theLogicalIndexName, theLocation);
				}
			}
			
			// The region is created through the normalised CE URL that init computed.
			IRinitStruct.commit(null,null, null, m_CEURL);
			//Update custom file base directory, broker servlet url and public listener url
			if ((theCustomFileBaseDirectory != null && theCustomFileBaseDirectory.length() > 0) || 
					(theBrokerServletUrl != null && theBrokerServletUrl.length() > 0) ||
					(thePublicListenerUrl != null && thePublicListenerUrl.length() > 0)) {
				// The new session logs on to the connection point named in the payload, which can
				// differ from m_cpName.
				m_vwSession = new VWSession();
				m_vwSession.setBootstrapCEURI(m_CEURL);
				m_vwSession.logon(theConnectionPointName);
				m_sysAdmin = m_vwSession.fetchSystemAdministration();
				// Only non-empty values are set, and a single commit stores them.
				if (theCustomFileBaseDirectory != null && theCustomFileBaseDirectory.length() > 0)
					m_sysAdmin.setCustomFileBaseDirectory(theCustomFileBaseDirectory);
				if (theBrokerServletUrl != null && theBrokerServletUrl.length() > 0)
					m_sysAdmin.setPOBrokerServletUrl(theBrokerServletUrl);
				if (thePublicListenerUrl != null && thePublicListenerUrl.length() > 0)
					m_sysAdmin.setPOPublicListenerUrl(thePublicListenerUrl);
				m_sysAdmin.commit();
			}
			
			ret.put("data", "success");
			ret.serialize(response.getWriter());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	///////////////////////////////////
	//Get Boolean from JSON Object
	///////////////////////////////////
	private boolean getBoolean(JSONObject jObj, String target) {
		// Only a real JSON boolean counts; a missing key or a string such as "true" yields false,
		// so the client must send booleans although the read side sends several flags as strings.
		Object obj = jObj.get(target);
		boolean b = false;
		if (obj != null && obj instanceof Boolean)
			b = ((Boolean)obj).booleanValue();
		return b;
	}
	/////////////////////////////////////////////////
	//Find named VWLanguagePack
	/////////////////////////////////////////////////
	private VWLanguagePack findVWLanguagePack(String localeName, VWLanguagePack[] languagePKs) {
		// Finds a pack by locale name ignoring case; a null array or no match returns null, and a
		// null localeName throws.
		VWLanguagePack theLanguagePack = null;
		if (languagePKs != null) {
			for (int i = 0; i < languagePKs.length; i++) {
				String languagePKName = languagePKs[i].getLocaleName();
				if (localeName.equalsIgnoreCase(languagePKName)) {
					 theLanguagePack = languagePKs[i];
					 break;
				}
			}
		}
		return theLanguagePack;
	} 
	/////////////////////////////////////////////////
	//Set DBExecute properties
	/////////////////////////////////////////////////
	private VWDBExecuteConnection setDBExecute(VWDBExecuteConnection dbEx, JSONObject jItem) {
		// Name is required; it replaces the stored name only when it differs, which is how a
		// rename from OriginalName is applied.
		String dbxName = (String) jItem.get("Name");
		
		if (!dbxName.equals(dbEx.getName())) {
			dbEx.setName(dbxName);
		}
		
		String dbHostName = (String) jItem.get("DBHost");
		dbEx.setDbHostName(dbHostName);
		
		String dbName = (String) jItem.get("DBName");
		dbEx.setDbName(dbName);

		Object oPort = jItem.get("Port");
		
		// A missing port stores 0, while a missing DBType throws on unboxing.
		if (oPort != null) {
			long port = (Long) oPort;
			dbEx.setDbPort((int)port);
		} else
			dbEx.setDbPort(0);
		
		long type = (Long) jItem.get("DBType");
		dbEx.setDbType((int)type);

		String id = (String) jItem.get("UserName");
		dbEx.setDbUserId(id);
		// The connection is marked changed on every update or create.
		dbEx.setHasChanged(true);
		String userPWDBase64 = (String) jItem.get("Password");
		// A null or empty password keeps the stored one.
		if (userPWDBase64 != null && userPWDBase64.length() > 0) {
			String userPWD = base64Decode(userPWDBase64);
			dbEx.setPWD(userPWD);
		}
		String url = (String) jItem.get("URL");
		dbEx.setURL(url);
		return dbEx;
	}
}
