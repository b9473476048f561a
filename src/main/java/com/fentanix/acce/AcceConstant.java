/*
 * Holds the plug-in's enumerations: AcceServiceType ties each request name a client sends to a
 * constant, and ScriptExitStatus ties each script outcome to an integer code. AccePluginService
 * reads the 'request' field of the incoming JSON and resolves it with AcceServiceType.fromString,
 * and P8MediatorFactory switches on the result to pick the mediator that serves the call.
 */
package com.fentanix.acce;

public class AcceConstant {
	/**
	 * Each constant's string is the name clients send in the 'request' field. Keep those strings
	 * distinct even when case is ignored, because fromString returns the first constant, in
	 * declaration order, whose value matches case-insensitively.
	 */
	public enum AcceServiceType {

		GET_FNCONSTANTS("getFnConstants"),
		/**
		 * The four instance operations all resolve to P8InstanceMediator, which receives the whole
		 * JSON request, including the 'request' name.
		 */
		FETCH_INSTANCE("fetchInstance"), SAVE_INSTANCE("saveInstance"), CREATE_INSTANCE("createInstance"), DELETE_INSTANCE(
				"deleteInstance"),

		FETCH_PROPERTY("fetchProperty"),

		GET_CONTENT("getContent"),

		/**
		 * All three batch names are served by P8BatchMediator.
		 */
		BATCH_UPDATES("batchUpdates"), BATCH_RETRIEVALS("batchRetrievals"),BATCH_SCRIPT("batchScript"),

		/**
		 * Values keep their mixed case, e.g. "PE_AdHocAPICall", but lookup ignores case, so
		 * "pe_adhocapicall" also resolves to PE_ADHOC_APICALL.
		 */
		ADHOC_APICALL("adHocAPICall"),PE_ADHOC_APICALL("PE_AdHocAPICall"), DOWNLOAD_SERVICE("downloadService"),MULTIPART_CALL("multipartMethodCall"),

		/**
		 * The first four search names go to P8SearchMediator and the three PE_VW search names go
		 * to PESearchMediator. The factory refers to FETCH_SEARCHABLE_CLASSDESCRIPYIONS by that
		 * spelling, so renaming it means changing both places.
		 */
		PRINCIPAL_SEARCH("principalSearch"), REPOSITORY_SEARCH("repositorySearch"), REPOSITORY_STORED_SEARCH(
				"repositoryStoredSearch"), FETCH_SEARCHABLE_CLASSDESCRIPYIONS("fetchSearchableClassDescriptions"), PE_VWQUEUE_SEARCH(
						"vwqueueSearch"), PE_VWLOG_SEARCH(
								"vwlogSearch"), PE_VWROSTER_SEARCH("vwrosterSearch"),

		PE_VWSESSION("PEVWSession"), PE_INSTANCE(
				"PEInstance"), PE_VWWORKOBJECT("PEVWWorkObject"),
		/**
		 * CA_MEDIATOR and CH_MEDIATOR each have their own mediator class in the factory.
		 */
		CA_MEDIATOR(
				"caMediator"), CH_MEDIATOR(
						"chMediator"),

		PROCESS_MEDIATOR("processMediator"),
		/**
		 * From here on only PE_XLIFF_APICALL has a branch in P8MediatorFactory. A top-level
		 * request naming any other constant below, such as PROCESS_QUEUE or
		 * PE_CREATE_QUEUE_DEFINITION, reaches the factory's default branch and is rejected with
		 * E_UNEXPECTED.
		 */
		PROCESS_SYSTEMADMINISTRATION("processSystemAdministration"),PROCESS_SYSTEM_CONFIGURATION("processSystemConfiguration"), 
		PROCESS_ISOLATEDREGION("processIsolatedRegion"),
		PROCESS_QUEUE("processQueue"), PROCESS_COMPONENT_QUEUE("processComponentQueue"), PROCESS_ROSTER("processRoster"), PROCESS_EVENT_LOG("processEventLog"), PROCESS_APPLICATION_SPACE(
				"processApplicationSpace"),

		/**
		 * Routed to PEVWXLIFFMediator; the XLIFF_ names that follow have no factory branch of
		 * their own.
		 */
		PE_XLIFF_APICALL("PE_XLIFFAPICall"),
		XLIFF_FETCH_XLIFFLIST("fetchXLIFFList"), 
		XLIFF_NEW_XLIFFDEF("createXLIFFDef"), 
		XLIFF_UPLOAD_TO_SERVER("uploadXLIFFDefToServer"), 
		XLIFF_DOWNLOAD_TO_LOCAL("downloadXLIFFDefToLocal"), 
		XLIFF_DELETE_XLIFFDEF("deleteXLIFFDef"),
		PE_CREATE_LOG_DEFINITION("createLogDefinition"), 
		PE_CREATE_OPERATION_DEFINITION("createOperation"), 
		PE_CREATE_PARAMETER_DEFINITION("createParameter"), 
		PE_CREATE_QUEUE_DEFINITION("createQueueDefinition"), 
		PE_CREATE_ROSTER_DEFINITION("createRosterDefinition"), 
		PE_CREATE_STEPPROCESSORINFO_DEFINITION("createStepProcessorInfoDefinition"),
		PE_CREATE_APPLICATIONSPACE_DEFINITION("createApplicationSpaceDefinition"),
		PE_CREATE_VWEXPOSEDFIELD_DEFINITION("createVWExposedFieldDefinition"), 
		PE_CREATE_VWINDEX_DEFINITION("createVWIndexDefinition"), 
		PE_CREATE_VWPARTICIPANT("createVWParticipant"), 
		PE_CREATE_VWGUID("createVWGUID"),
		PE_CREATE_VWROLE_DEFINITION("createVWRoleDefinition"), 
		PE_CREATE_VWWORKBASKET_DEFINITION("createVWWorkBasketDefinition"), 
		PE_CREATE_VWWORKBASKETCOLUMN_DEFINITION("createVWWorkBasketColumnDefinition"), 
		PE_CREATE_VWWORKBASKETFILTER_DEFINITION("createVWWorkBasketFilterDefinition"), 
		PE_CREATE_VWATTRIBUTEINFO("createVWAttributeInfo"), 
		PE_CREATE_MODEL_ATTRIBUTE("createModelAttribute"), 
		PE_CREATE_VWXMLDATA("createVWXMLData"),
		
		PE_SAVE_INSTANCE("peSaveInstance"),
		PROCESS_REMOVE_DATABASE("processRemoveDatabase"), 
		PROCESS_REGIONADMINISTRATION("processRegionAdministration"), 
		PROCESS_INITIALIZE_REGION("processInitializeRegion"), 
		PROCESS_REMOVE_REGION("processRemoveRegion"), 
		PROCESS_LOCK_REGION("processLockRegion"), 
		PROCESS_UNLOCK_REGION("processUnlockRegion"), 
		PROCESS_TRANSFER_WORKFLOW("processTransferWorkflow"), 
		PROCESS_VERIFY_DBCONNECTION("processVerify_DBConnection"), 
		GET_PROCESS_WORK_CLASS_NAMES("getWorkClassNames"), 
		GET_PROCESS_REGIONADMINISTRATION("getProcessRegionAdministration"), 
		GET_PROCESS_IS_REGION_LOCKED("getIsRegionLocked"), 
		GET_PROCESS_AVAILABLE_LOCALES("getProcessAvailableLocales"), 
		GET_PROCESS_DEFAULT_LOCALE("getProcessDefaultLocale"), 
		GET_WORKFLOW_DEFINITION("getWorkflowDefinition"), 
		GET_CODE_MODULE("getCodeModule"), 
		GET_PROCESS_EVENTLOG_NAMES("getEventLogNamesProperty"), 
		GET_PROCESS_ROSTER_NAMES("getRosterNamesProperty"),
		GET_PROCESS_QUEUE_NAMES("getQueueNamesProperty"), 
		GET_PROCESS_APPLICATION_SPACE_NAMES("getApplicationSpaceNamesProperty"),
		GET_PROCESS_EXPOSED_FIELDS("getExposedFields"), 
		GET_PROCESS_WORK_BASKET_DEFINITIONS("getWorkBasketDefinitions"), 
		GET_PROCESS_EVENTLOG("getEventLog"), 
		GET_PROCESS_QUEUE("getQueue"), GET_PROCESS_ROSTER("getRoster"), 
		GET_PROCESS_EVENTLOG_DEFINITION("getEventLogDefinition"), 
		GET_PROCESS_QUEUE_DEFINITION("getQueueDefinition"), 
		GET_PROCESS_ROSTER_DEFINITION("getRosterDefinition"), 
		GET_PROCESS_APPLICATION_SPACE_DEFINITION("getApplicationSpaceDefinition"),
		GET_PROCESS_CLASSNAME_TO_ID("getPEClassNameToId"), 
		GET_PROCESS_DATABASETYPE("getPEDatabaseType"), 
		GET_PROCESS_ID_TO_CLASSNAME("getPEIdToClassName"), 
		GET_PROCESS_ID_TO_USERNAME("getPEIdToUserName"), 
		GET_PROCESS_ID_TO_USERNAMEPX("getPEIdToUserNamePx"), 
		GET_PROCESS_USERNAME_TO_ID("getPEUserNameToId"), 
		GET_PROCESS_USER_INFO("getProcessUserInfo"), 
		GET_PROCESS_WORKOBJECT_USING_ROSTER("getProcessWorkObjectUsingRoster"), 
		GET_PROCESS_WORKOBJECT_USING_VWPROCESS("getProcessWorkObjectUsingVWProcess"), 
		GET_PROCESS_USER_PRIVILEGES("getPEUserPrivileges"),
		PE_COMPLETE_WORKOBJECTS("processCompleteWorkObjects"), 
		PE_DISCARD_WORKOBJECTS("processDiscardWorkObjects"), 
		PE_LOCK_WORKOBJECTS("processLockWorkObjects"), 
		PE_MANAGE_WORKFLOWGROUPS("processManageWorkflowGroups"), 
		PE_REASSIGN_WORKOBJECTS("processReassignWorkObjects"), 
		PE_REFRESH_WORKOBJECTS("processRefreshWorkObjects"), 
		PE_SAVE_WORKOBJECTS("processSaveWorkObjects"), 
		PE_TERMINATE_WORKOBJECTS("processTerminateWorkObjects"), 
		PE_UNLOCK_WORKOBJECTS("processUnlockWorkObjects"), 
		PE_ISVALID_NAME("isValidName"),
		PE_ISVALID_PARAMETER_NAME("isValidParameterName"),
		PE_RECOVER_USERS("processRecoverUsers"),
		PE_OUTOFOFFICE_REASSIGN("processOutOfOffice");


		/**
		 * Wire name matched by fromString and returned by getValue.
		 */
		private final String value;

		private AcceServiceType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Scans every constant in declaration order and compares with equalsIgnoreCase, so
		 * "FETCHINSTANCE" yields FETCH_INSTANCE while "fetch_instance" matches nothing. A null or
		 * unmatched text returns null, which the factory turns into E_UNEXPECTED.
		 */
		public static AcceServiceType fromString(String text) {
			if (text != null) {
				for (AcceServiceType b : AcceServiceType.values()) {
					if (text.equalsIgnoreCase(b.value)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Integer codes for script outcomes, running from -3 to 1 without repeats; code that compares
	 * getValue() results instead of the constants depends on these exact numbers.
	 */
	public enum ScriptExitStatus {

		Exit_SUCESS(0),
		Exit_FAIL(-1),
		Exit_ALL_DONE(1),
		Exit_ABORT(-3),
		Exit_ChannelGone(-2);

		private final int value;

		private ScriptExitStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
