/*
 * Defines a flat set of public string constants which, by the class comment, are the names used in
 * JSON serialization; the class has no methods and no instance state. Each field is a compile-time
 * constant, so javac copies its literal into every class that refers to it, and an edited value
 * reaches those classes only once they are recompiled. Several constants share one value, and JSON
 * names are case sensitive, so a name matches only when spelled exactly as written here, odd
 * capitals included.
 */
package com.fentanix.acce.serialization.pe;

/**
 * Constants used in JSON serialization
 */
public class PEJSONSerializerConstants {

    /**
     * The four GUID strings are distinct values, so data stored under one of them is not found by
     * a lookup with another; writer and reader have to use the same constant.
     */
    public static final String GUID                       = "GUID";
    public static final String GUID_BYTE_STRING           = "GUIDByteString";
    public static final String GUID_STRING                = "GUIDString";
    public static final String IS_GUID_UNDEFINED          = "IsGUIDUndefined";

    /**
     * Only ADAPTOR_CLASS and ADAPTOR_NAME carry an "Adaptor" prefix in their values; the rest of
     * this group are plain strings such as "Revision" or "TraceLevel", which other constants in
     * this class may also hold.
     */
    public static final String ADAPTOR_CLASS                      = "AdaptorClass";
    public static final String ADAPTOR_CM_VERSION                 = "CMVersion";
    public static final String ADAPTOR_CODE_MODULE_GUID   = "CodeModuleGUID";
    public static final String ADAPTOR_CODE_MODULE_OBJECT_STORE   = "CodeModuleObjectStore";
    public static final String ADAPTOR_CONCURRENT_THREAD          = "ConcurrentThread";
    public static final String ADAPTOR_EXCEPTION_SUBMAP           = "ExceptionSubMap";
    /**
     * The value is matched exactly as written, including the capital P in "ComPonent"; changing
     * its spelling here changes the name under which the value is stored and looked up.
     */
    public static final String ADAPTOR_IS_JMS_COMPONENT           = "IsJMSComPonent";
    public static final String ADAPTOR_IS_SYSTEM_COMPONENT        = "IsSystemComponent";
    public static final String ADAPTOR_JAAS_CONFIG_CONTEXT        = "JAASConfigContext";
    public static final String ADAPTOR_JAAS_USER_NAME             = "JAASUserName";
    public static final String ADAPTOR_JAR_FILE_URL               = "JARFileURL";
    public static final String ADAPTOR_JNDI_QUEUE                 = "JNDIQueue";
    public static final String ADAPTOR_JNDI_QUEUE_CONNECTION_FACTORY      = "JNDIQueueConnectionFactory";
    public static final String ADAPTOR_JNDI_URL                           = "JNDIURL";
    public static final String ADAPTOR_NAME                               = "AdaptorName";
    public static final String ADAPTOR_NUMBER_DISPATCHER_TASK             = "NumberDispatcherTask";
    public static final String ADAPTOR_OTHER_CODE_MODULES                 = "OtherCodeModules";
    public static final String ADAPTOR_POLLING_RATE                       = "PollingRate";
    public static final String ADAPTOR_PROCESSING_TIMEOUT                 = "ProcessingTimeout";
    public static final String ADAPTOR_RECOVERY_TIMEOUT                   = "RecoveryTimeout";
    public static final String ADAPTOR_RECOVERY_TIMEOUT_UNIT              = "RecoveryTimeoutUnit";
    /**
     * Holds the same string as REVISION further down, so the two compare equal with equals and, as
     * interned literals, with ==; they cannot both be case labels of one string switch, and used
     * as keys in one JSON object they name the same entry.
     */
    public static final String ADAPTOR_REVISION                           = "Revision";
    public static final String ADAPTOR_STARTUP_MODE                       = "StartupMode";
    public static final String ADAPTOR_TARGET_CLASS                       = "TargetClass";
    public static final String ADAPTOR_TARGET_JAR                         = "TargetJAR";
    public static final String ADAPTOR_TRACE_LEVEL                        = "TraceLevel";
    public static final String ALIAS_VALUE                = "AliasValue";
    public static final String API_VERSION                        = "ApiVersion";

    /**
     * The DB and App strings here use short forms, so APP_NAME is "AppName" while APPLICATION_NAME
     * below is "ApplicationName"; code that writes with one and reads with the other would not
     * match.
     */
    public static final String DBHOST                     = "DBHost";
    public static final String DBNAME                     = "DBName";
    public static final String DBTYPE                     = "DBType";
    /**
     * APP_TYPE and APPLICATION_TYPE below both hold "AppType", so either constant yields the same
     * name, and editing only one of them would split them into two different names.
     */
    public static final String APP_TYPE                   = "AppType";
    public static final String APP_NAME                   = "AppName";
    public static final String APP_LOCATION               = "AppLocation";
    public static final String COUNT                      = "Count";

    public static final String APPLICATION                        = "Application";
    public static final String APPLICATION_NAME                   = "ApplicationName";
    /**
     * These values shorten "Application" to "App", and APPLICATION_TEMPLATE adds "Notification",
     * giving "AppNotificationTemplate"; the plurals ARRAY_APPLICATION_SPACE_DEFS and
     * ARRAY_APPLICATION_TEMPLATES follow the same shortened form.
     */
    public static final String APPLICATION_SPACE_DEF              = "AppSpaceDefinition";
    public static final String APPLICATION_TEMPLATE               = "AppNotificationTemplate";
    public static final String APPLICATION_TYPE                   = "AppType";
    public static final String ATTACHMENT                 = "Attachment";
    /**
     * Name and value differ in wording: ATTRIBUTE_INFO is "ModelAttribute" and
     * ARRAY_ATTRIBUTE_INFOS is "ModelAttributes", so the string cannot be derived from the
     * constant's name.
     */
    public static final String ATTRIBUTE_INFO                     = "ModelAttribute";
    public static final String AUTHORED_FIELD_NAMES               = "AuthoredFieldNames";
    public static final String AUTHORED_NAME                      = "AuthoredName";
    public static final String AUTHORED_STEP_NAME                 = "AuthoredStepName";

    public static final String BOUND_USER                 = "BoundUser";
    public static final String CAN_ASSIGN                 = "CanAssign";
    public static final String CAN_REASSIGN                       = "CanReassign";
    public static final String CAN_RETURN_TO_SOURCE               = "CanReturnToSource";
    public static final String CAN_VIEW_HISTORY                   = "CanViewHistory";
    public static final String CAN_VIEW_STATUS                    = "CanViewStatus";
    /**
     * CASE_EVENT_UPDATE_ENABLED is "CaseEventUpdateEnabled" while IS_CASE_EVENT_UPDATE_ENABLED
     * below is "isCaseEventUpdateEnabled"; they are two distinct names, and a lookup by one does
     * not find an entry stored under the other.
     */
    public static final String CASE_EVENT_UPDATE_ENABLED          = "CaseEventUpdateEnabled";
    public static final String CAUSE_CLASS_NAME                   = "CauseClassName";
    public static final String CAUSE_DESCRIPTION                  = "CauseDescription";

    /**
     * The value adds an "ISO" prefix the constant name lacks, so the stored name is
     * "ISOCharacterSet", not "CharacterSet".
     */
    public static final String CHARACTER_SET                      = "ISOCharacterSet";
    public static final String COLUMN                     = "Column";
    public static final String COMPONENT_DESCRIPTOR               = "ComponentDescriptor";
    public static final String COMMENT                    = "Comment";
    public static final String CONFIG_GROUP_NAME          = "ConfigGroupName";
    /**
     * The value "eProcessConfiguration" starts with a lower-case letter and differs in wording
     * from the constant name; it matches only exactly as written.
     */
    public static final String CONFIGURATION                      = "eProcessConfiguration";
    public static final String CREATE_SECURITY                    = "CreateSecurity";
    public static final String CURRENT_MAP_NAME           = "CurrentMapName";

    public static final String CURRENT_QUEUE_NAME         = "CurrentQueueName";
    public static final String DATETIME_PATTERN                   = "DateTimePattern";

    /**
     * The singular value carries a "VW" prefix, while ARRAY_DBEXECUTE_CONNECTIONS is
     * "DBExecuteConnections" without it, so the array name is not the single name with an "s"
     * appended.
     */
    public static final String DBEXECUTE_CONNECTION               = "VWDBExecuteConnection";

    /**
     * Although grouped with the DBEXECUTE_ constant, the value is the bare "OriginalName", with
     * nothing in the string tying it to that group.
     */
    public static final String DBEXECUTE_ORIGINAL_NAME    = "OriginalName";
    public static final String DEAD_LINE                  = "Deadline";

    public static final String DEFAULT_WEB_APP_ID         = "DefaultWebAppId";
    public static final String DESCRIPTION                        = "Description";
    public static final String DISPLAY_NAME               = "DisplayName";
    public static final String DISTINGUISHED_NAME         = "DistinguishedName";
    public static final String DOMAIN_NAME                        = "DomainName";
    public static final String EMAIL_ADDRESS              = "EmailAddress";
    public static final String EMAIL_FROM_ID              = "EmailFromId";
    public static final String EMAIL_LOGON_ID                     = "EmailLogonId";
    public static final String ENABLED                            = "Enabled";
    public static final String ENCODE_FROM_FIELD          = "EncodeFromField";

    public static final String ERROR_TEXT                 = "ErrorText";
    public static final String ERROR_NUMBER                       = "ErrorNumber";
    public static final String EVENTLOG_NAME              = "EventLogName";

    public static final String EXCEPTION_DESCRIPTION      = "ExceptionDescription";
    public static final String EXCEPTION_MAP_NAME         = "ExceptionMapName";

    public static final String EXPOSED_FILED_DEF          = "ExposedFieldDefinition";
    public static final String FIELD                              = "Field";
    /**
     * FIELDS equals ARRAY_FIELDS ("Fields") and FIELD_NAMES equals ARRAY_FIELD_NAMES
     * ("FieldNames"); each pair is one and the same string, so the choice of constant makes no
     * difference to the output.
     */
    public static final String FIELDS                     = "Fields";
    public static final String FIELD_NAMES                        = "FieldNames";

    public static final String FILE_NAME                  = "FileName";

    public static final String HEIGHT                     = "Height";
    public static final String HOME_PAGE_URL                      = "HomePageURL";

    /**
     * ID is the bare "Id"; OBJECTID, USER_ID and STEP_ID are separate names, "ObjectId", "UserId"
     * and "StepId", that do not match it.
     */
    public static final String ID                         = "Id";
    public static final String IN_BASKET_DEF              = "InBasketDefinition";
    public static final String IN_BASKET                  = "InBasket";
    public static final String IN_BASKET_COLUMN_DEF               = "InBasketColumnDefinition";
    public static final String IN_BASKET_FILTER_DEF               = "InBasketFilterDefinition";

    public static final String INDEX_DEF                  = "IndexDefinition";
    public static final String INDEX_NAME                 = "IndexName";
    public static final String INSTRUCTION_SHEET_NAME             = "InstructionSheetName";

    public static final String IS_ARRAY                   = "IsArray";
    public static final String IS_CONNECTOR_QUEUE         = "IsConnectorQueue";
    public static final String IS_DEFAULT                 = "IsDefault";
    public static final String IS_DEFAULT_TYPE            = "IsDefaultType";
    public static final String IS_GROUP                   = "IsGroup";
    public static final String IS_MANDATORY_SYSTEM_FIELD  = "IsMandatorySystemField";
    public static final String IS_MANDATORY_SYSTEM_INDEX  = "IsMandatorySystemIndex";

    public static final String IS_REGION_BACKUP_ENABLED   = "IsRegionBackupEnabled";
    public static final String IS_REGION_LOCKED           = "IsRegionLocked";
    public static final String IS_SYSTEM_FIELD            = "IsSystemField";
    /**
     * The only IS_ constant whose value starts with a lower-case "is"; every other IS_ value in
     * this class begins with "Is".
     */
    public static final String IS_CASE_EVENT_UPDATE_ENABLED = "isCaseEventUpdateEnabled";
    public static final String IS_SYSTEM_INDEX            = "IsSystemIndex";
    public static final String IS_SYSTEM_PARAMETER                = "IsSystemParameter";
    public static final String IS_TRACKER                 = "IsTracker";
    public static final String IS_WRITABLE                        = "IsWritable";

    public static final String ISOLATED_REGION_NUMBER             = "IsolatedRegionNumber";
    public static final String ISOLATED_REGION_WEB_APP_ID         = "IsolatedRegionWebAppId";

    public static final String KEY_TYPE                   = "KeyType";

    public static final String LOCATION                   = "Location";
    public static final String LOG_DEF                    = "LogDefinition";
    public static final String LANGUAGE_PACK              = "LanguagePack";

    /**
     * LAST_ERROR_NUM and ERROR_NUMBER are distinct names, "LastErrorNumber" and "ErrorNumber", and
     * the same holds for LAST_ERROR_TEXT and ERROR_TEXT.
     */
    public static final String LAST_ERROR_NUM             = "LastErrorNumber";
    public static final String LAST_ERROR_TEXT            = "LastErrorText";

    public static final String LAUNCHED_BY                        = "LaunchedBy";
    public static final String LAUNCHED_ON                        = "LaunchedOn";
    public static final String LENGTH                     = "Length";
    public static final String LIBRARY                    = "Library";
    public static final String LIBRARY_NAME                       = "LibraryName";
    public static final String LIBRARY_TYPE                       = "LibraryType";
    public static final String LOCALE_DISPLAY_NAME                = "LocaleDisplayName";
    public static final String LOCALE_NAME                        = "LocaleName";
    public static final String LOCALE_NAMES                       = "LocaleNames";
    public static final String LOCALE_PROGRAM_NAME                = "LocaleProgramName";
    public static final String LOCALIZED_MESSAGE          = "LocalizedMessage";

    public static final String LOCKED_STATUS              = "LockedStatus";
    public static final String LOCKED_USER                        = "LockedUser";
    /**
     * Each _PX constant in this class adds "Px" to the value of its base constant, giving a
     * separate name: NAME "Name" becomes NAME_PX "NamePx", LOCKED_USER becomes "LockedUserPx", and
     * likewise PARTICIPANT_NAME_PX and PROXY_USER_NAME_PX.
     */
    public static final String LOCKED_USER_PX             = "LockedUserPx";
    public static final String LOGGING_STATE                      = "LoggingState";
    public static final String LOGICAL_INDEX_NAME                 = "LogicalIndexName";
    public static final String LOGICAL_NAME                       = "LogicalName";
    public static final String LOGICAL_TABLE_NAME                 = "LogicalTableName";

    public static final String MAP                        = "Map";
    public static final String MAP_NAME                   = "MapName";

    public static final String MAP_ID                     = "MapId";
    public static final String MAPPINGS                   = "Mappings";

    public static final String NAME                               = "Name";
    public static final String NAME_PX                    = "NamePx";
    public static final String MAX_DBOPERATIONS           = "MaxDBOperations";
    public static final String MAX_INSTRUCTIONS                   = "MaxInstructions";
    public static final String MERGE_TYPE                 = "MergeType";
    public static final String MODE                               = "Mode";
    public static final String NOTIFICATION_FLAGS                 = "NotificationFlags";

    public static final String NUMBER_FORMAT_PATTERN              = "NumberFormatPattern";
    public static final String OBJECTID                   = "ObjectId";
    public static final String OBJECT_ROOT                        = "ObjectRoot";
    public static final String OPERATION_DEF              = "OperationDefinition";
    public static final String OPERATION_NAME                     = "OperationName";
    /**
     * OPERATION_SIGNATURE is the bare "Signature", without the "Operation" that OPERATION_NAME and
     * OPERATION_DEF carry in their values.
     */
    public static final String OPERATION_SIGNATURE                = "Signature";
    public static final String OPERATOR                           = "Operator";
    public static final String ORIGINATOR                 = "Originator";
    public static final String OVERDUE                            = "Overdue";

    /**
     * PARAMETER_DEF is "Parameter", not "ParameterDefinition"; its plurals split two ways, with
     * ARRAY_PARAMETERS as "Parameters" and ARRAY_PARAMETER_DEFS as "ParameterDefinitions".
     */
    public static final String PARAMETER_DEF              = "Parameter";
    public static final String PARTICIPANT                        = "Participant";
    public static final String PARTICIPANT_NAME                   = "ParticipantName";
    public static final String PARTICIPANT_NAME_PX                = "ParticipantNamePx";

    public static final String PASSWORD                   = "Password";
    public static final String PORT                               = "Port";
    public static final String PREFERRED_LOCALE                   = "PreferredLocale";

    public static final String PROCESSOR_TYPE                     = "ProcessorType";
    public static final String PROMPT                             = "Prompt";
    public static final String PROXY_USER_DOMAIN                  = "ProxyUserDomain";
    public static final String PROXY_USER_NAME                    = "ProxyUserName";
    public static final String PROXY_USER_NAME_PX                 = "ProxyUserNamePx";
    public static final String QUEUE_DEF                  = "QueueDefinition";
    public static final String QUEUE_NAME                 = "QueueName";

    public static final String QUEUE_FILTER_STRING                = "QueueFilterString";
    public static final String QUERY_FILTER_STRING                = "QueryFilterString";
    public static final String RDB_OBJECT_DEF             = "RDBObjectDefinition";
    public static final String READ_SECURITY                      = "ReadSecurity";
    public static final String RECEIVED_ON                        = "ReceivedOn";
    /**
     * REGION_XLIFF_LIST is "XLIFFList" and ARRAY_REGION_XLIFF_DEFS is "XLIFFDefinitions"; neither
     * value contains the "Region" found in the constant names.
     */
    public static final String REGION_XLIFF_LIST          = "XLIFFList";
    public static final String REMINDER                   = "Reminder";
    public static final String REQUIRED_CLASS                     = "RequiredClass";
    public static final String RESPONSE                   = "Response";
    public static final String REVISION                           = "Revision";

    public static final String ROLE_DEF                   = "RoleDefinition";
    public static final String ROSTER_DEF                 = "RosterDefinition";
    public static final String ROSTER_NAME                        = "RosterName";
    public static final String RULES_LISTENER_HOST_NAME   = "RulesListenerHostName";
    public static final String RULES_LISTENER_PORT                = "RulesListenerPort";

    public static final String SEARCH_FIELD                       = "SearchField";
    public static final String SELECTED                           = "Selected";
    public static final String SELECTED_RESPONSE          = "SelectedResponse";
    public static final String SERVER_INSTANCE_SETTING    = "ServerInstanceSetting";
    /**
     * The value has a capital O, "SessionTimeOut", unlike "ProcessingTimeout" and
     * "RecoveryTimeout"; since names compare case sensitively, the exact form matters.
     */
    public static final String SESSION_TIMEOUT                    = "SessionTimeOut";
    public static final String SHOW_WORK_FOR_ALL_SERS     = "ShowWorkForAllUsers";
    /**
     * The value starts lower-case and puts "allow" first, "allowLocalSMTPSettings", while the
     * neighbouring "SmtpHostName" and "SmtpPort" spell the protocol as "Smtp".
     */
    public static final String SMTP_ALLOW_LOCAL_SETTINGS  = "allowLocalSMTPSettings";
    public static final String SMTP_HOST_NAME                     = "SmtpHostName";
    public static final String SMTP_PORT                  = "SmtpPort";
    public static final String SORT_ORDER                 = "SortOrder";
    public static final String SORTABLE                           = "Sortable";
    public static final String SOURCE_NAME                        = "SourceName";
    public static final String SOURCE_TYPE                        = "SourceType";
    public static final String STATISTICS_COLLECTION      = "StatisticsCollection";
    public static final String STATISTICS_CONSOLIDATION_INTERVAL = "StatisticsConsolidationInterval";
    public static final String STEP_DESCRIPTION                   = "StepDescription";
    public static final String STEP_ELEMENT                       = "StepElement";
    public static final String STEP_NAME                  = "StepName";
    public static final String STEP_ID                    = "StepId";
    public static final String STEP_DEADLINE_STATUS               = "StepDeadlineStatus";
    /**
     * STEP_PROCESSOR_INFO and ARRAY_STEP_PROCESSOR_INFOS both hold "StepProcessorInfo", so, unlike
     * most ARRAY_ constants, the array name here is not a plural.
     */
    public static final String STEP_PROCESSOR_INFO                = "StepProcessorInfo";
    public static final String STEP_PROCESSOR_INFO_DEF    = "StepProcessorInfoDefinition";
    public static final String SYSTEM_ADMINISTRATION              = "SystemAdministration";
    public static final String SYSTEM_CONFIGURATION               = "SystemConfiguration";

    public static final String SYSTEM_WIDE_FLAGS          = "SystemWideFlags";
    public static final String SUBJECT                            = "Subject";
    public static final String TABLESPACE_INUSE                   = "TableSpaceInUse";
    public static final String TAG                                        = "Tag";

    public static final String TRACKING_ATTACHMENT                = "TrackingAttachment";
    public static final String TYPE                                       = "Type";

    public static final String URL                                        = "URL";
    public static final String USER_DOMAIN                        = "UserDomain";
    public static final String USER_ID                    = "UserId";
    public static final String USER_INFO                  = "UserInfo";
    public static final String USER_NAME                  = "UserName";
    public static final String VALUE                              = "Value";
    public static final String VALUE_EXPR                 = "ValueExpr";
    public static final String VALUE_PROVIDER                     = "ValueProvider";
    public static final String VERSION                            = "Version";

    public static final String WIDTH                      = "Width";
    public static final String WOB_NAME                   = "WOBName";
    public static final String WOB_NUMBER                 = "WOBNumber";
    public static final String WORK_CLASS_NAME                    = "WorkClassName";
    public static final String WORK_ORDER_ID                      = "WorkOrderId";

    public static final String WORKFLOW_NAME                      = "WorkflowName";
    public static final String WORKFLOW_NUMBER            = "WorkflowNumber";
    public static final String WRITE_SECURITY                     = "WriteSecurity";
    public static final String XML_SCHEMA_NAME                    = "XMLSchemaName";
    public static final String XML_SCHEMA_ELEMENT         = "XMLSchemaElement";
    public static final String XML_SCHEMA_STRING          = "XMLString";
    /**
     * Most ARRAY_ constants below are the plural of a singular above, for example QUEUE_DEF
     * "QueueDefinition" and ARRAY_QUEUE_DEFS "QueueDefinitions", but several are not, so each pair
     * has to be checked rather than assumed.
     */
    public static final String ARRAY_APPLICATION_SPACE_DEFS                   = "AppSpaceDefinitions";
    public static final String ARRAY_APPLICATION_SPACE_NAMES                      = "AppSpaceNames";
    public static final String ARRAY_APPLICATION_TEMPLATES                = "AppNotificationTemplates";
    public static final String ARRAY_ATTACHMENTS                  = "Attachments";
    public static final String ARRAY_ATTRIBUTE_INFOS                      = "ModelAttributes";
    public static final String ARRAY_DBEXECUTE_CONNECTIONS                = "DBExecuteConnections";
    public static final String ARRAY_EMAIL_NOTIFICATION_TEMPLATES = "EmailNotificationTemplates";
    public static final String ARRAY_EVENTLOG_NAMES                                   = "EventLogNames";
    public static final String ARRAY_EXPOSED_FIELD_DEFS                   = "ExposedFieldDefinitions";
    public static final String ARRAY_FIELD_NAMES                              = "FieldNames";
    /**
     * ARRAY_IN_BASKET_DEFS and ARRAY_WORKBASKET_DEFS below hold the same "InBasketDefinitions", so
     * as values they are interchangeable despite their different names.
     */
    public static final String ARRAY_IN_BASKET_DEFS                           = "InBasketDefinitions";
    public static final String ARRAY_INDEX_DEFS                                   = "IndexDefinitions";
    public static final String ARRAY_FIELDS                                       = "Fields";
    public static final String ARRAY_LANGUAGE_PACKS                           = "LanguagePacks";
    public static final String ARRAY_LOCATIONS                                    = "Locations";
    public static final String ARRAY_LOG_DEFS                                     = "LogDefinitions";
    public static final String ARRAY_NOTIFICATION_SETTINGS                = "NotificationSettings";
    public static final String ARRAY_OPERATION_DEFS                           = "OperationDefinitions";
    public static final String ARRAY_OPTIONAL_SYSTEM_FIELDS                       = "OptionalSystemFields";
    public static final String ARRAY_PARAMETERS                                   = "Parameters";
    public static final String ARRAY_PARAMETER_DEFS                               = "ParameterDefinitions";
    public static final String ARRAY_QUEUE_DEFS                                   = "QueueDefinitions";
    public static final String ARRAY_QUEUE_NAMES                                  = "QueueNames";
    public static final String ARRAY_RESPONSES                                     = "Responses";
    public static final String ARRAY_RDB_OBJECT_DEFS                          = "RDBObjectDefinitions";
    public static final String ARRAY_REGION_XLIFF_DEFS                        = "XLIFFDefinitions";
    public static final String ARRAY_ROLE_DEFS                                    = "RoleDefinitions";
    public static final String ARRAY_ROLE_PARTICIPANTS                            = "RoleParticipants";
    public static final String ARRAY_ROSTER_DEFS                                  = "RosterDefinitions";
    public static final String ARRAY_ROSTER_NAMES                                 = "RosterNames";
    public static final String ARRAY_SERVER_ID_CONFIGS                    = "ServerIdConfigs";
    public static final String ARRAY_SERVER_INSTANCE_SETTINGS                     = "ServerInstanceSettings";
    public static final String ARRAY_STACK_ELEMENTS                               = "StackElements";
    public static final String ARRAY_STEP_PROCESSOR_INFOS                 = "StepProcessorInfo";
    public static final String ARRAY_STEP_PROCESSOR_INFO_DEFS             = "StepProcessorInfoDefinitions";
    public static final String ARRAY_STEP_RESPONSES                       = "StepResponses";
    public static final String ARRAY_USER_INFOS                                       = "UserInfos";
    public static final String ARRAY_VALUES                                   = "Values";
    public static final String ARRAY_WORKBASKET_DEFS                                      = "InBasketDefinitions";

    /**
     * The WORKBASKET and WORK_BASKET constants hold "InBasket" strings, "InBaskets",
     * "InBasketColumnDefinitions" and "InBasketFilterDefinitions", matching the IN_BASKET
     * singulars rather than their own names.
     */
    public static final String ARRAY_WORKBASKETS                  = "InBaskets";
    public static final String ARRAY_WORKFLOW_GROUPS                      = "WorkflowGroups";
    public static final String ARRAY_WORKOBJECTS                  = "WorkObjects";
    public static final String ARRAY_WORK_BASKET_COLUMN_DEFS              = "InBasketColumnDefinitions";
    public static final String ARRAY_WORK_BASKET_FILTER_DEFS              = "InBasketFilterDefinitions";


}
