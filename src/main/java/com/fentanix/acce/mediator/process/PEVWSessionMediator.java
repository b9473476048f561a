/*
 * Answers single lookup calls against a workflow session, chosen by the request's apiMethod.
 * execute() reads the method name and its params, opens the session and fetches the system
 * configuration before branching. Object results go through the serialization context. String or
 * object arrays are first wrapped in a PEPropertyWrapper, and scalars are put straight into a
 * {"data": value} object; writeResponse then nests the result under a top-level "data" key. The
 * recover-users and out-of-office cases instead write a bare array of per-item status objects,
 * using exceptionObject for each failure so one bad item does not stop the rest. An unknown method
 * writes nothing.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWLog;
import filenet.vw.api.VWLogDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWUserInfo;
import filenet.vw.api.VWWorkBasketDefinition;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

public class PEVWSessionMediator extends P8BaseMediator {

	public PEVWSessionMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response) {
		super(callbacks, request, response);
	}
	
	@Override
	public void execute() throws Exception {
		
		// A missing SourceSpecification fails here with a NullPointerException; a missing params
		// object only fails in the cases that read args.
		JSONObject sourceSpec = (JSONObject)request.get("SourceSpecification");
		String method = (String) sourceSpec.get("apiMethod");
		JSONObject args = (JSONObject)sourceSpec.get("params");
		String connPoint = (String)request.get("connPoint");
		VWSession session = this.getVWSession(connPoint);	
		AcceConstant.AcceServiceType methodType = AcceConstant.AcceServiceType.fromString(method);
		PEPropertyWrapper prop = null;
		JSONObject jobj = new JSONObject();
		PEJSONSerializationContext ctx = new PEJSONSerializationContext();
		ctx.setSession(session);
		// Fetched before the switch so the definition lookups share one copy; the exposed-field
		// and work-basket cases fetch a fresh one.
		VWSystemConfiguration sysConf = session.fetchSystemConfiguration();
		// Declared outside the cases because the whole switch body is one scope, and two cases
		// assign it.
		boolean bIgnoreSecurity;
		switch (methodType) {			
		case PROCESS_SYSTEM_CONFIGURATION :
			jobj = (JSONObject)ctx.serialize(sysConf);			
			writeResponse(jobj);	
			break;
		case PROCESS_SYSTEMADMINISTRATION :
			VWSystemAdministration sysAdmin = session.fetchSystemAdministration();
			jobj = (JSONObject)ctx.serialize(sysAdmin);			
			writeResponse(jobj);	
			break;
		case PROCESS_REGIONADMINISTRATION :
			VWRegionAdministration regionAdmin = session.fetchRegionAdministration();
			jobj = (JSONObject)ctx.serialize(regionAdmin);			
			writeResponse(jobj);	
			break;
			
		case GET_PROCESS_EVENTLOG_NAMES :
			String [] eventLogNames = session.fetchEventLogNames();
			// TYPE_ARRAYOF_STRING wraps a string-array result and TYPE_ARRAYOF_OBJECT wraps an
			// array of definition objects; both are serialized through the same wrapper path.
			prop = new PEPropertyWrapper("EventLogNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, eventLogNames, jobj);
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);
			break;
			
		case GET_PROCESS_ROSTER_NAMES : 
			// Unboxing a missing ignoreSecurity throws a NullPointerException.
			bIgnoreSecurity =  (Boolean) args.get("ignoreSecurity");
			String [] rosterNames = session.fetchRosterNames(bIgnoreSecurity);
			prop = new PEPropertyWrapper("RosterNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, rosterNames, jobj);
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);			
			break;
			
		case GET_PROCESS_QUEUE_NAMES : 
		{
			int fetchFlag = ((Long) args.get("queueFetchFlag")).intValue();
			String [] queueNames = session.fetchQueueNames(fetchFlag);
			prop = new PEPropertyWrapper("QueueNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, queueNames, jobj);
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);			
			break;
		}
		
		case GET_PROCESS_APPLICATION_SPACE_NAMES :						
			bIgnoreSecurity = (Boolean) args.get("ignoreSecurity");						
			String [] appSpaceNames = session.fetchAppSpaceNames(bIgnoreSecurity);
			prop = new PEPropertyWrapper("AppSpaceNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, appSpaceNames, jobj);
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);			
			break;
		
		case GET_PROCESS_APPLICATION_SPACE_DEFINITION :
			String appSpaceName = (String) args.get("AppName");
			VWApplicationSpaceDefinition appDef = sysConf.getApplicationSpaceDefinition(appSpaceName);
			JSONObject appDefJObj = (JSONObject)ctx.serialize(appDef);
			writeResponse(appDefJObj);			
			break;
		
		case GET_PROCESS_EVENTLOG :
			String logName = (String) args.get("EventLogName");
			VWLog aLog = session.fetchEventLog(logName);
			JSONObject logJObj = (JSONObject)ctx.serialize(aLog);
			writeResponse(logJObj);			
			break;			

		case GET_PROCESS_EVENTLOG_DEFINITION :
			// logName was declared in the previous case. The shared switch scope lets it be
			// reused, but it must be assigned here before use.
			logName = (String) args.get("EventLogName");
			VWLogDefinition logDef = sysConf.getLogDefinition(logName);
			JSONObject logDefJObj = (JSONObject)ctx.serialize(logDef);
			writeResponse(logDefJObj);			
			break;
			
		case GET_PROCESS_ROSTER :
			String rosterName = (String) args.get("RosterName");
			VWRoster aRoster = session.getRoster(rosterName);
			JSONObject rosterJObj = (JSONObject)ctx.serialize(aRoster);
			writeResponse(rosterJObj);			
			break;			

		case GET_PROCESS_ROSTER_DEFINITION :
			rosterName = (String) args.get("RosterName");
			VWRosterDefinition rdef = sysConf.getRosterDefinition(rosterName);
			JSONObject rosterDefJObj = (JSONObject)ctx.serialize(rdef);
			writeResponse(rosterDefJObj);			
			break;		
			
		case GET_PROCESS_DATABASETYPE :
			int databaseType = session.getDatabaseType();
			// jObj, with a capital O, is a separate variable from jobj and holds the scalar-result
			// objects.
			JSONObject jObj = new JSONObject();
			jObj.put("data", databaseType);
			writeResponse(jObj);			
			break;			
	
		case GET_PROCESS_USERNAME_TO_ID :
			String name = (String) args.get("Name");
			int Id = session.convertUserNameToId(name);
			jObj = new JSONObject();
			jObj.put("data", Id);
			writeResponse(jObj);			
		break;	
		
		case GET_PROCESS_ID_TO_USERNAME :
			// The id arrives as a string, and Integer.parseInt throws NumberFormatException if it
			// is not numeric.
			int aUserId = Integer.parseInt((String)args.get("Id"));
			name = session.convertIdToUserName(aUserId);
			jObj = new JSONObject();
			jObj.put("data", name);
			writeResponse(jObj);			
			break;		
			
		case GET_PROCESS_ID_TO_USERNAMEPX :
			aUserId = Integer.parseInt((String)args.get("Id"));
			VWParticipant participant = session.convertIdToUserNamePx(aUserId);
			jObj = (JSONObject)ctx.serialize(participant);
			writeResponse(jObj);			
			break;			
			
		case GET_PROCESS_CLASSNAME_TO_ID :
			name = (String) args.get("Name");
			boolean bIsQueue = (Boolean)args.get("IsQueueType");
			Id = session.convertClassNameToId(name, bIsQueue);
			jObj = new JSONObject();
			jObj.put("data", Id);
			writeResponse(jObj);			
		break;	
		
		case GET_PROCESS_ID_TO_CLASSNAME :
			int aClassId = Integer.parseInt((String)args.get("Id"));
			bIsQueue = (Boolean)args.get("IsQueueType");
			name = session.convertIdToClassName(aClassId, bIsQueue);
			jObj = new JSONObject();
			jObj.put("data", name);
			writeResponse(jObj);			
			break;		
			
		case GET_PROCESS_QUEUE :
			String queueName = (String) args.get("QueueName");
			VWQueue aQueue = session.getQueue(queueName);
			JSONObject queueJObj = (JSONObject)ctx.serialize(aQueue);
			writeResponse(queueJObj);			
			break;			

		case GET_PROCESS_QUEUE_DEFINITION :
			queueName = (String) args.get("QueueName");
			VWQueueDefinition qdef = sysConf.getQueueDefinition(queueName);
			JSONObject queueDefJObj = (JSONObject)ctx.serialize(qdef);
			writeResponse(queueDefJObj);			
			break;	
		
		case GET_PROCESS_EXPOSED_FIELDS :
			boolean includeSystemFields =  (Boolean)args.get("includeSystemFields");
			sysConf = session.fetchSystemConfiguration();
			VWExposedFieldDefinition[] expFields = sysConf.getExposedFields();
			
			// With system fields excluded, 10 exposed fields of which 3 are system fields return 7
			// entries.
			if (includeSystemFields) {
				prop = new PEPropertyWrapper("ExposedFieldDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, expFields, jobj);
			} else {
				ArrayList<VWExposedFieldDefinition> newList  = new ArrayList<VWExposedFieldDefinition>();
				for (int i = 0; i < expFields.length; i++) {
					if (!expFields[i].isSystemField()) {
						newList.add(expFields[i]);
					}
				}
			    // toArray() here yields an Object[] rather than a typed array; the wrapper
			    // receives it under the object-array type like the unfiltered branch.
			    prop = new PEPropertyWrapper("ExposedFieldDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, newList.toArray(), jobj);
			}
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);	
		break;
			
		case GET_PROCESS_WORK_BASKET_DEFINITIONS :
			// Flattens the work-basket definitions of every queue definition into one list; a
			// queue with none, or a null array, adds nothing. Queues with 3 and 0 baskets give 3
			// entries.
			ArrayList<VWWorkBasketDefinition> ibList = new ArrayList<VWWorkBasketDefinition>();
			sysConf = session.fetchSystemConfiguration();
			VWQueueDefinition[] queueDefs = sysConf.getQueueDefinitions();
			if(queueDefs != null)
			{
				for(int nIndex =0; nIndex < queueDefs.length; nIndex++)
				{
					VWWorkBasketDefinition[] workBasketDefs = queueDefs[nIndex].getWorkBasketDefinitions();
					if(workBasketDefs != null)
					{
						for (int nCounter =0; nCounter < workBasketDefs.length; nCounter++)
						{
							ibList.add(workBasketDefs[nCounter]);
						}
					}
				}
			}
			prop = new PEPropertyWrapper("InBasketDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, ibList.toArray(), jobj);
			jobj = (JSONObject)ctx.serialize(prop);
			writeResponse(jobj);
		break;
			
			
		case GET_PROCESS_USER_PRIVILEGES :
			int privilegesFlags = session.fetchPrivileges();
			jObj = new JSONObject();
			jObj.put("data", privilegesFlags);
			writeResponse(jObj);			
			break;
			
		case PE_RECOVER_USERS:
			JSONArray returnedArray = new JSONArray();
			JSONArray userArray = (JSONArray) args.get("userArray");			
			JSONArray queueNames = (JSONArray) args.get("queueArray");
			// toArray(new String[n]) throws ArrayStoreException if any element is not a String; a
			// missing userArray or queueArray throws before the checks below.
			String [] users = (String[]) userArray.toArray(new String[userArray.size()]);
			String [] selectedQueues = (String[]) queueNames.toArray(new String[queueNames.size()]); 
			// An empty user or queue list gives one failure entry, and no recovery is attempted.
			if (users == null || users.length == 0)
			{
				returnedArray.add(exceptionObject(new RuntimeException("Users list is empty or null.")));
			}
			else if (selectedQueues == null || selectedQueues.length == 0)
			{
				returnedArray.add(exceptionObject(new RuntimeException("Queues list is empty or null.")));
			}
			else
			{
				// Each user is tried separately. A false return and a thrown exception both become
				// failure entries, so users [a, b] with b failing give [{success, a}, {failure,
				// ...}].
				for (int i = 0; i < users.length; i++)
				{
					try
					{
						String userShortName = users[i];
						boolean recovered = session.recoverUser(userShortName, selectedQueues);
						if (!recovered)
						{
							returnedArray.add(exceptionObject(new RuntimeException("cannot recover user : " +userShortName)));
						}
						else
						{
							JSONObject msg = new JSONObject();
							msg.put("status", "success");
							msg.put("user" , userShortName);
							returnedArray.add(msg);
						}
					}
					catch (Exception ex)
					{
						returnedArray.add(exceptionObject(ex));
					}
				}
			}
			// Written as a bare array rather than through writeResponse, so there is no top-level
			// "data" key.
			returnedArray.serialize(response.getWriter());
		break;
			
		case PE_OUTOFOFFICE_REASSIGN:
			returnedArray = new JSONArray();
			String outOfOfficeName = (String) args.get("outOfOfficeName");
			String assigneeName = (String) args.get("assigneeName");
			String assigneeDomain = (String) args.get("assigneeDomain");

			try
			{
				VWUserInfo aUserInfo = session.fetchUserInfo(outOfOfficeName);
				// A missing assigneeName passes null as the proxy user name; otherwise the proxy
				// is set by domain and name. save() is called after either branch.
				if (assigneeName == null)
				{
					aUserInfo.setProxyUserName(null);
				}
				else
				{
					aUserInfo.setProxyUserNameByDomain(assigneeDomain, assigneeName);
				}
				aUserInfo.save();
				JSONObject msg = new JSONObject();
				msg.put("status", "success");
				returnedArray.add(msg);
			}
			catch (Exception ex)
			{
				// Any failure, including a failed fetchUserInfo, becomes the single failure entry
				// of the array.
				returnedArray.add(exceptionObject(ex));
			}
			returnedArray.serialize(response.getWriter());
		break;
			
		case GET_PROCESS_USER_INFO :	
			String userName = (String) args.get("UserName");
			VWUserInfo aUserInfo = session.fetchUserInfo(userName);
			JSONObject userInfoJObj = (JSONObject)ctx.serialize(aUserInfo);
			writeResponse(userInfoJObj);			
			break;			

		case PE_ISVALID_NAME :	
			String theName = (String) args.get("Name");
			// Static name checks that do not use the session.
			boolean isValid = VWFieldType.isValidName(theName);
			jObj = new JSONObject();
			jObj.put("data", isValid);	
			writeResponse(jObj);						
			break;
			
		case PE_ISVALID_PARAMETER_NAME :	
			theName = (String) args.get("Name");
			isValid = VWFieldType.isValidParamName(theName);
			jObj = new JSONObject();
			jObj.put("data", isValid);
			writeResponse(jObj);			
			break;		
			
		default :
			break;
		}		
		
	}

	/**
	 * Each case calls this at most once, so one JSON object is written per request.
	 */
	private void writeResponse(Object obj) throws IOException {
		JSONObject ret = new JSONObject();
		ret.put("data", obj); // make sure there is a top level attrib labeled 'data'.
		
		PrintWriter out = response.getWriter();
		ret.serialize(out);		
	}
	
	/**
	 * Copies the exception message into both errorCode and errorData; an exception without a
	 * message leaves both null.
	 */
	private JSONObject exceptionObject(Exception ex) throws Exception
	{
		JSONObject jobj = new JSONObject();
		String errMsg = ex.getMessage();
		jobj.put("status", "failure");
		jobj.put("hasError", true);
		jobj.put("errorCode", errMsg);
		jobj.put("errorData", errMsg);
		return jobj;
	}

}
