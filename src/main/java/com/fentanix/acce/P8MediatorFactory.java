/*
 * Turns a resolved AcceServiceType into a new mediator that will serve the request, giving every
 * mediator the same plug-in callbacks, parsed JSON request and servlet response. Several types
 * share one mediator class. A null type, and any type without a case here, ends in an
 * EngineRuntimeException with E_UNEXPECTED, which AccePluginService catches and writes to the
 * client as JSON.
 */
package com.fentanix.acce;

import com.fentanix.acce.mediator.P8AdHocAPICallMediator;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.mediator.P8BatchMediator;
import com.fentanix.acce.mediator.P8ConstantsMediator;
import com.fentanix.acce.mediator.P8ContentMediator;
import com.fentanix.acce.mediator.P8DownloadServiceMediator;
import com.fentanix.acce.mediator.P8InstanceMediator;
import com.fentanix.acce.mediator.P8MultipartCallMediator;
import com.fentanix.acce.mediator.P8PropertyMediator;
import com.fentanix.acce.mediator.P8SearchMediator;
import com.fentanix.acce.mediator.process.P8CAMediator;
import com.fentanix.acce.mediator.process.P8CHMediator;
import com.fentanix.acce.mediator.process.P8ProcessMediator;
import com.fentanix.acce.mediator.process.PEAdHocMediator;
import com.fentanix.acce.mediator.process.PEInstanceMediator;
import com.fentanix.acce.mediator.process.PESearchMediator;
import com.fentanix.acce.mediator.process.PEVWSessionMediator;
import com.fentanix.acce.mediator.process.PEVWWorkObjectMediator;
import com.fentanix.acce.mediator.process.PEVWXLIFFMediator;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import javax.servlet.http.HttpServletResponse;

public class P8MediatorFactory {
	/**
	 * Builds a fresh mediator on each call and never returns null, since every case assigns one
	 * and all other paths throw.
	 */
	public static P8BaseMediator create(AcceConstant.AcceServiceType stype, PluginServiceCallbacks callbacks, JSONObject request,HttpServletResponse response){
		P8BaseMediator mediator = null;

		// Checked first because a switch on a null enum throws NullPointerException; this gives
		// the coded exception instead.
		if(stype == null)
			throw new EngineRuntimeException(ExceptionCode.E_UNEXPECTED);
		switch (stype) {
			case FETCH_PROPERTY:
				mediator = new P8PropertyMediator(callbacks,request,response);
			break;
			case FETCH_INSTANCE:
			// Fetch, save, create and delete share P8InstanceMediator.
			case SAVE_INSTANCE:
			case CREATE_INSTANCE:
			case DELETE_INSTANCE:
				mediator = new P8InstanceMediator(callbacks,request,response);
			break;
			case GET_CONTENT:
				mediator = new P8ContentMediator(callbacks,request,response);
			break;
			case BATCH_UPDATES:
			case BATCH_RETRIEVALS:case BATCH_SCRIPT:
				mediator = new P8BatchMediator(callbacks,request,response);
			break;
			// Principal, repository and stored searches and the searchable class-description
			// lookup share P8SearchMediator.
			case PRINCIPAL_SEARCH:
			case REPOSITORY_SEARCH:
			case REPOSITORY_STORED_SEARCH:
			case FETCH_SEARCHABLE_CLASSDESCRIPYIONS:
				mediator = new P8SearchMediator(callbacks,request,response);
			break;
			case ADHOC_APICALL:
				mediator = new P8AdHocAPICallMediator(callbacks,request,response);
			break;
			case DOWNLOAD_SERVICE:
				mediator = new P8DownloadServiceMediator(callbacks,request,response);
			break;
			case MULTIPART_CALL:
				mediator = new P8MultipartCallMediator(callbacks,request,response);
				break;
			case GET_FNCONSTANTS:
				mediator = new P8ConstantsMediator(callbacks,request,response);
				break;
			// P8ProcessMediator is given the whole JSON, so any sub_request field reaches it
			// inside the request object.
			case PROCESS_MEDIATOR:
				String sub_requesttype = (String)request.get("sub_request");
				mediator = new  P8ProcessMediator(callbacks,request,response);

				break;
			case PE_ADHOC_APICALL:
				mediator = new PEAdHocMediator(callbacks,request,response);
				break;
				
			// The three PE_VW search types share PESearchMediator.
			case PE_VWLOG_SEARCH:
			case PE_VWROSTER_SEARCH:	
			case PE_VWQUEUE_SEARCH:
					mediator = new PESearchMediator(callbacks,request,response);
			break;

			case PE_VWSESSION:
					mediator = new PEVWSessionMediator(callbacks,request,response);
			break;
			
			case PE_INSTANCE:
				mediator = new PEInstanceMediator(callbacks,request,response);
				break;
			case PE_VWWORKOBJECT:
				mediator = new PEVWWorkObjectMediator(callbacks,request,response);
			break;
			
			case PE_XLIFF_APICALL:
				mediator = new PEVWXLIFFMediator(callbacks,request,response);
		    break;
			case CA_MEDIATOR:
				mediator = new P8CAMediator(callbacks,request,response);
		    break;
			case CH_MEDIATOR:
				mediator = new P8CHMediator(callbacks,request,response);
				break;
			// Reached by every constant without a branch, for example PROCESS_QUEUE,
			// GET_PROCESS_QUEUE or PE_CREATE_ROSTER_DEFINITION, so adding a service type also
			// needs a case here.
			default:
				throw new EngineRuntimeException(ExceptionCode.E_UNEXPECTED);
			 
		}
		return mediator;
	}
}
