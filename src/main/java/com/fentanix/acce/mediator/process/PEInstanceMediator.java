/*
 * Handles requests that create Process Engine definition objects or save an edited configuration,
 * and answers each one with JSON. execute reads the method name, its parameters and the connection
 * point from the request, opens a VWSession and switches on the service type. Each create case
 * builds a new object or gets one from a freshly fetched system configuration, then serializes it
 * through a PEJSONSerializationContext bound to that session and writes it under "data". The save
 * case deserializes an instance, runs any deferred deletes, commits, and reports hasError and
 * errorData. Two private helpers find the table that owns exposed fields and look up an existing
 * field by its name or authored name.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.ModelAttributeSerializer;
import com.fentanix.acce.serialization.pe.PEDeferredAction;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.fentanix.acce.serialization.pe.VWExposedFieldDefinitionSerializer;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWException;
import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWGuid;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWLogDefinition;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWRosterDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepProcessorInfoDefinition;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWTableDefinition;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;
import filenet.vw.api.VWXMLData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * All per-request state lives in locals of execute; the callbacks, request and response go to the
 * base constructor.
 */
public class PEInstanceMediator extends P8BaseMediator {
	public PEInstanceMediator(PluginServiceCallbacks callbacks, JSONObject request,
			HttpServletResponse response) {
		super(callbacks, request, response);
	}

	@Override
	public void execute() throws Exception {
		// The request must hold a SourceSpecification object carrying apiMethod and params; if it
		// is absent, the get call on it throws a NullPointerException.
		JSONObject sourceSpec = (JSONObject)request.get("SourceSpecification");
		String method = (String)sourceSpec.get("apiMethod");
		JSONObject args = (JSONObject)sourceSpec.get("params");
		String connPoint = (String) request.get("connPoint");		
		VWSession session = getVWSession(connPoint);
		AcceConstant.AcceServiceType methodType = AcceConstant.AcceServiceType.fromString(method);
		JSONObject jobj = new JSONObject();
		VWTableDefinition theTblDef = null;
		// The context carries the session so serialize and deserialize can reach the server
		// objects they convert.
		PEJSONSerializationContext ctx = new PEJSONSerializationContext();
		ctx.setSession(session);
		switch (methodType) {
		case PE_CREATE_QUEUE_DEFINITION:
				String queueName = (String)args.get("queueName");
				// JSON numbers arrive as Long, so numeric arguments are unboxed from Long; a
				// missing key fails when it is unboxed.
				Long queueType = (Long)args.get("type");				
				VWSystemConfiguration sysConfig = session.fetchSystemConfiguration();
				VWQueueDefinition queueDef = sysConfig.createQueueDefinition(queueName,queueType.intValue());
				jobj = 	(JSONObject)ctx.serialize(queueDef);
				writeResponse(jobj);
			break;
		case PE_CREATE_ROSTER_DEFINITION: 	
				String rosterName = (String)args.get("rosterName");
				sysConfig = session.fetchSystemConfiguration();

				VWRosterDefinition rosterDef = sysConfig.createRosterDefinition(rosterName);
				jobj = 	(JSONObject)ctx.serialize(rosterDef);
				writeResponse(jobj);
			break;
		case PE_CREATE_LOG_DEFINITION:							
				String logName = (String)args.get("logName");
				sysConfig = session.fetchSystemConfiguration();
				VWLogDefinition logDef = sysConfig.createLogDefinition(logName);
				jobj = 	(JSONObject)ctx.serialize(logDef);
				writeResponse(jobj);
			break;
		case PE_CREATE_STEPPROCESSORINFO_DEFINITION:	
			sysConfig = session.fetchSystemConfiguration();
			VWStepProcessorInfoDefinition spInfoDef = sysConfig.createStepProcessorInfoDefinition();
			jobj = 	(JSONObject)ctx.serialize(spInfoDef);
			writeResponse(jobj);			
		break;
		case PE_CREATE_APPLICATIONSPACE_DEFINITION:	
			String applilcatinSpaceName = (String)args.get("applicationSpaceName");
			sysConfig = session.fetchSystemConfiguration();
			VWApplicationSpaceDefinition apsDef = sysConfig.createApplicationSpaceDefinition(applilcatinSpaceName);
			jobj = 	(JSONObject)ctx.serialize(apsDef);
			writeResponse(jobj);
		break;
		case PE_CREATE_VWEXPOSEDFIELD_DEFINITION:		
				String fieldName = (String)args.get("fieldName");
				int fieldType = ((Long)args.get("fieldType")).intValue();
				int fieldLength = ((Long)args.get("fieldLength")).intValue();
				int config = ((Long)args.get("configType")).intValue();
				String source = (String)args.get("source");
				boolean isSystemField = true;
				// A source of "dataFields" only describes the field as JSON and adds nothing to a
				// table. Any other source creates the field on the queue, roster or log found by
				// getTableDefinition. A missing source throws here.
				if (source.equals("dataFields")) {					
					isSystemField = false;
					String provider = (String)args.get("provider");
					boolean eventUpdate = false;
					// configType 3 is the log case in getTableDefinition; for it eventUpdate stays
					// false and is never read from the arguments.
					if (config != 3)
						eventUpdate =  ((Boolean)args.get("eventUpdate"));					
					jobj = VWExposedFieldDefinitionSerializer.toJsonFormat(fieldName,fieldType,fieldLength,isSystemField,eventUpdate, provider);
									
				} else {
					sysConfig = session.fetchSystemConfiguration();
					theTblDef = getTableDefinition(args, sysConfig);
					VWExposedFieldDefinition f = theTblDef.createFieldDefinition(fieldName,fieldType,fieldLength);
					jobj = 	(JSONObject)ctx.serialize(f);		
				}				
				writeResponse(jobj);			
		break;
		case PE_CREATE_VWINDEX_DEFINITION:
			String theIndexName = (String)args.get("indexName");  
			JSONArray keyList = (JSONArray)args.get("indexKeys");
            // skeyList holds one slot per requested key and is filled in request order, so the
            // index keys keep the order the client sent.
            int listSz = keyList.size();
            String[] skeyList = new String[listSz];
            Iterator it = keyList.iterator();
            int idx = 0;
            sysConfig = session.fetchSystemConfiguration();
            theTblDef = getTableDefinition(args,sysConfig);		
    		// The field list is read once, before any missing key fields are added in the loop
    		// below.
    		VWExposedFieldDefinition[] fieldList = theTblDef.getFields();		
            while(it.hasNext()){
            	JSONObject jField = (JSONObject) it.next();

                fieldName = (String) jField.get("Name");
    			// A key whose name matches neither a field name nor an authored name is created on
    			// the table from its Type and Length, with Length defaulting to 0. For example, a
    			// missing key {Name:"F1", Type:2} becomes createFieldDefinition("F1", 2, 0).
    			VWExposedFieldDefinition f = getExposedField(fieldName, fieldList);
    			if (f == null) {           	
                	fieldType = ((Long) jField.get("Type")).intValue();
                	fieldLength = jField.get("Length") == null ? 0 : ((Long) jField.get("Length")).intValue();
                	theTblDef.createFieldDefinition(fieldName, fieldType,fieldLength);
                }
                skeyList[idx]= fieldName;
                idx++;
            }
            VWIndexDefinition idxDef = theTblDef.createIndexDefinition(theIndexName, skeyList);
            jobj = (JSONObject)ctx.serialize(idxDef);
            writeResponse(jobj);
		break;
		case PE_CREATE_VWGUID:			
			String value = (String)args.get("GuidString");
			// The GUID is built straight from the client string, with no session lookup.
			VWGuid aGuid = new VWGuid(value);
			jobj = (JSONObject)ctx.serialize(aGuid);
			writeResponse(jobj);
		break;			
		case PE_CREATE_VWXMLDATA:
			value = (String)args.get("XMLString"); 		
			VWXMLData anXMLData = new VWXMLData();
			anXMLData.setXML(value);
			jobj = (JSONObject)ctx.serialize(anXMLData);			
			writeResponse(jobj);
		break;
		case PE_CREATE_VWPARTICIPANT:
			String theParticipantName = (String)args.get("theName"); 		
			VWParticipant aParticipant = new VWParticipant();
			aParticipant.setParticipantName(theParticipantName);
			jobj = (JSONObject)ctx.serialize(aParticipant);			
			writeResponse(jobj);
		break;
		case PE_CREATE_OPERATION_DEFINITION:
			String operationName = (String)args.get("operationName"); 
			queueName = (String)args.get("queueName");
			sysConfig = session.fetchSystemConfiguration();
			// The named queue is looked up and its result is used directly to add the operation.
			VWQueueDefinition qDef = sysConfig.getQueueDefinition(queueName);					
			VWOperationDefinition opDef = qDef.createOperation(operationName);
			jobj = (JSONObject)ctx.serialize(opDef);	
			writeResponse(jobj);
		break;
		case PE_CREATE_PARAMETER_DEFINITION:
			queueName = (String)args.get("queueName");
			operationName = (String)args.get("operationName"); 
			String theName  = (String)args.get("name");
			int theMode = ((Long) args.get("mode")).intValue();
	        int theType = ((Long) args.get("type")).intValue();
			boolean isArray = ((Boolean)args.get("isArray"));
			String theDescription = (String)args.get("description"); 
			sysConfig = session.fetchSystemConfiguration();
			qDef = sysConfig.getQueueDefinition(queueName);
			opDef = null;
			// Any failure of getOperation counts as "not present", so the operation is created
			// first and the parameter is then added to it.
			try {
				opDef = qDef.getOperation(operationName);
			} catch (Exception ex){
				opDef = null;
			}
			if (opDef == null)
				opDef = qDef.createOperation(operationName);
			VWParameterDefinition paramDef = opDef.createParameter(theName, theMode, theType, isArray);
			// The description is set after creation because createParameter takes only the name,
			// mode, type and array flag.
			paramDef.setDescription(theDescription);
			jobj = (JSONObject)ctx.serialize(paramDef);
			writeResponse(jobj);
		break;
		case PE_CREATE_VWWORKBASKET_DEFINITION:
			String workBasketName = (String)args.get("workBasketName"); 
			queueName = (String)args.get("queueName");
			sysConfig = session.fetchSystemConfiguration();
			qDef = sysConfig.getQueueDefinition(queueName);					
			VWWorkBasketDefinition wbDef = qDef.createWorkBasketDefinition(workBasketName);					
			jobj = (JSONObject)ctx.serialize(wbDef);			
			writeResponse(jobj);
		 break;
		case PE_CREATE_VWWORKBASKETCOLUMN_DEFINITION:
			String prompt = (String)args.get("prompt");
			boolean isSortable = ((Boolean)args.get("isSortable"));
			String indexName = (String)args.get("indexName");
			String expFieldNameFromORB = (String)args.get("fieldName");
			// Columns and filters come from the class factory rather than a queue. The
			// field-definition slot is null, the field is named by string, and
			// PEPropertyWrapper.INTERNAL_NUM is passed.
			VWWorkBasketColumnDefinition columnDef = VWClassFactory.createVWWorkBasketColumnDefinition(prompt,isSortable,indexName,null,expFieldNameFromORB,PEPropertyWrapper.INTERNAL_NUM);			
			jobj = (JSONObject)ctx.serialize(columnDef);					
			writeResponse(jobj);
		break;
		case PE_CREATE_VWWORKBASKETFILTER_DEFINITION:			
			theName = (String)args.get("filterName");
			theDescription = (String)args.get("description");
			prompt = (String)args.get("prompt");
		    int operator = ((Long) args.get("operator")).intValue();
		    String searchFieldName = (String)args.get("searchFieldName");
		    VWWorkBasketFilterDefinition filterDef = VWClassFactory.createVWWorkBasketFilterDefinition(theName,theDescription,prompt, operator,null,searchFieldName,PEPropertyWrapper.INTERNAL_NUM);
		    jobj = (JSONObject)ctx.serialize(filterDef);					
			writeResponse(jobj);
		break;
		case PE_CREATE_VWROLE_DEFINITION:
			String roleName = (String)args.get("roleName");
			applilcatinSpaceName = (String)args.get("applicationSpaceName");
			sysConfig = session.fetchSystemConfiguration();
			apsDef = sysConfig.getApplicationSpaceDefinition(applilcatinSpaceName);	
			VWRoleDefinition roleDef = apsDef.createRoleDefinition(roleName);
			jobj = (JSONObject)ctx.serialize(roleDef);				
			writeResponse(jobj);
		break;
		case PE_CREATE_MODEL_ATTRIBUTE:
			String name = (String)args.get("name");
			int type = ((Long)args.get("type")).intValue();
			isArray = ((Boolean)args.get("isArray")).booleanValue();
			Object objValue = args.get("value");
			ModelAttributeSerializer modelAttr = null;
			// The element loop runs only when the attribute is flagged as an array and its value
			// really is a JSONArray. Otherwise the value, even for an array flag, goes through the
			// single-value conversion below. For example, isArray true, type 8 and value [1,2]
			// give Object[]{1.0, 2.0}.
			if (isArray && (objValue instanceof JSONArray)) {
				ArrayList objs = new ArrayList();				
				it = ((JSONArray)objValue).iterator();
				while(it.hasNext()) {
					Object nextValue = it.next();
					// JSON numbers arrive as Long, so for type 8 each element becomes a Double
					// and for type 1 an Integer; other values and types pass through unchanged.
					if (type == 8 && (nextValue instanceof Long)) 
						nextValue = new Double(((Long)nextValue).doubleValue());
					else if (type == 1 && (nextValue instanceof Long))
						nextValue = new Integer(((Long)nextValue).intValue());					
					objs.add(nextValue);
				}
				Object[] objArray = objs.toArray();
				modelAttr = new ModelAttributeSerializer(name,type,isArray,objArray);
			}
			else {
				// This is the same Long conversion as in the loop, applied to one value: type 8
				// gives a Double, type 1 an Integer.
				if (type == 8 && (objValue instanceof Long)) 
					objValue = new Double(((Long)objValue).doubleValue());
				else if (type == 1 && (objValue instanceof Long))
					objValue = new Integer(((Long)objValue).intValue());
				modelAttr = new ModelAttributeSerializer(name,type,isArray,objValue);
			}
			jobj = (JSONObject)ctx.serialize(modelAttr);
			writeResponse(jobj);
		break;
		case PE_SAVE_INSTANCE:
			JSONObject instanceData = (JSONObject)args.get("instanceData");
			// Deserializing rebuilds the edited object and records deletes as deferred actions in
			// the context. They run here, before the commit and outside the try below, so a
			// failing delete propagates instead of being reported as errorData.
			Object obj = ctx.deserialize(instanceData);
			List pl = ctx.getPendingDeletes();
			it = pl.iterator();
			while(it.hasNext()) {
				PEDeferredAction dfAction = (PEDeferredAction)it.next();
				dfAction.execute();
			}		
			String msg = "success";
			boolean bHasError = false;
			try {
				// Only VWSystemConfiguration.commit returns messages, and each one is joined with
				// a trailing newline. For example, ["a","b"] becomes "a\nb\n". Unsupported types
				// throw inside the try, so they come back as errorData rather than escaping.
				if (obj instanceof VWSystemConfiguration) {
					sysConfig = (VWSystemConfiguration)obj;
					String[] errorMsg =	sysConfig.commit();
					if ( (errorMsg != null) && (errorMsg.length > 0)) {
						bHasError = true;
						StringBuilder sb = new StringBuilder();
						for(int i=0; i < errorMsg.length; i++) {
							sb.append(errorMsg[i]);
							sb.append("\n");
						}
						msg = sb.toString();
					}
				}
				else if (obj instanceof VWSystemAdministration) {					
					 ((VWSystemAdministration) obj).commit();					
				}
				else if (obj instanceof VWRegionAdministration) {
					 ((VWRegionAdministration) obj).commit();
				}					
				else
					throw new RuntimeException("not supported operation for class: "+obj.getClass().getName());			
			} 
			catch(Exception ex) {
				// Any exception from a commit, or from the unsupported-type check, sets the error
				// flag and its localized message becomes the reply text.
				bHasError = true;
				msg = ex.getLocalizedMessage();
			}
			// hasError is always sent and errorData only on error. The reply goes through
			// returnResponse, not writeResponse, so it carries no "data" wrapper.
			JSONObject ret = new JSONObject();
			ret.put("hasError", bHasError);		
			if (bHasError) {
				ret.put("errorData", msg);
			} 								
			returnResponse(ret);						
		break;
		default:
		// Service types that have no case here, including valid ones meant for other mediators,
		// end the request with this exception.
		throw new RuntimeException("invalid method invokation: methodType="+method);	
		}	
	}
	/**
	 * Wraps the object as {"data": obj} and serializes it to the servlet response writer. This is
	 * the reply used by each create case.
	 */
	private void writeResponse(Object obj) throws IOException {
		JSONObject ret = new JSONObject();		
		ret.put("data", obj);
		PrintWriter out = response.getWriter();						
		ret.serialize(out);
	}
	
	/**
	 * configType chooses the table kind: 1 is a roster, 2 a queue and 3 a log. Any other value
	 * leaves o null, so the error names "Unknown type". The result is cast to VWTableDefinition,
	 * the type shared by the three lookups.
	 */
	private VWTableDefinition getTableDefinition(JSONObject args, VWSystemConfiguration sysConfig) {
		String theObjectname = (String)args.get("objectName");
		int confType = ((Long)args.get("configType")).intValue();		
		String objTypeStr = "Unknown type";
		Object o = null;
		switch (confType)
		{		
			case 2:			
				objTypeStr = "Queue Definition";
				o = sysConfig.getQueueDefinition(theObjectname);				
				break;
			case 1:
				objTypeStr = "Roster Definition";
				o = sysConfig.getRosterDefinition(theObjectname);
				break;
			case 3:
				objTypeStr = "Log Definition";
				o = sysConfig.getLogDefinition(theObjectname);				
				break;
			default:
				break;			
		}
		// A null result also covers a known kind whose named definition does not exist. For
		// example, configType 2 with an unknown queue name reports "cannot find the Queue
		// Definition" followed by the name.
		if (o == null)
			throw new RuntimeException("Create exposed field instance: cannot find the " + objTypeStr + " " + theObjectname);				
		return (VWTableDefinition)o;		
	}

	/**
	 * Scans the array in order and returns the first entry whose name or authored name equals the
	 * given name, skipping null entries. It returns null when the array or the name is null, or
	 * when nothing matches.
	 */
	private VWExposedFieldDefinition getExposedField(String name,VWExposedFieldDefinition[] theFieldDefs) throws VWException
	{
	  VWExposedFieldDefinition result = null;
	  String tmpdefName = null;
	  String tmpdefAuthoredName = null;

	  if ((theFieldDefs != null) && (name != null))
	  {
	    for (int i = 0; i < theFieldDefs.length; i++)
	      if (theFieldDefs[i] != null)
	      {
	        tmpdefName = theFieldDefs[i].getName();
	        tmpdefAuthoredName = theFieldDefs[i].getAuthoredName();
	        if (((tmpdefName != null) && (name.equals(tmpdefName))) || ((tmpdefAuthoredName != null) && (name.equals(tmpdefAuthoredName))))
	        {
	          result = theFieldDefs[i];
	          break;
	        }
	      }
	  }
	  return result;
	}
}
