/*
 * Serves an ad hoc request that fetches one process engine work object by its work object number
 * and returns it as JSON. execute reads the requested API method, its parameters and a connection
 * point, opens a VW session, and chooses one of two lookups. One uses a roster named in the
 * request; the other fetches the process first and uses that process's roster. Both run the same
 * single-row roster query and write the serialized work object under a data key, or an empty
 * object when nothing matches.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWProcess;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkObject;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class PEAdHocMediator extends P8BaseMediator{

	public PEAdHocMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response) {
		super(callbacks, request, response);
	}

	@Override
	public void execute() throws Exception 
	{
		// The request must carry SourceSpecification with apiMethod and params, plus a top-level
		// connPoint naming the process engine connection.
		JSONObject sourceSpec = (JSONObject)request.get("SourceSpecification");
		String method = (String) sourceSpec.get("apiMethod");
		JSONObject args = (JSONObject) sourceSpec.get("params");
		String connPoint =  (String)request.get("connPoint");
		VWSession session = getVWSession(connPoint);
		AcceConstant.AcceServiceType methodType = AcceConstant.AcceServiceType.fromString(method);
		ACCELogger.logDebug(this, method, this.getSession(), method + " gets called");
		PEPropertyWrapper property = null;
		// The serializer needs the session before serialize is called.
		PEJSONSerializationContext context = new PEJSONSerializationContext();
		context.setSession(session);
		
		switch(methodType) {
		case GET_PROCESS_WORKOBJECT_USING_ROSTER: {
			JSONObject jobj = new JSONObject();
			VWWorkObject vwWorkObject = null;
			String rosterName = (String) args.get("rosterName");
			String wobNum = (String) args.get("wobNum");
			// The same work object number is both lower and upper bound, so the query targets that
			// one work object.
			Object[] firstValues = { wobNum };
			Object[] lastValues = { wobNum };
			// min and max query values are inclusive
			int queryFlags = 96; 
			String filter = null;
			Object[] substitutionVars = null;
			vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
			// When no work object matches, the response still succeeds, with data set to an empty
			// JSON object.
			if (vwWorkObject != null)
				jobj = (JSONObject)
					context.serialize(vwWorkObject);
			writeResponse(jobj);
			break;
		}
		case GET_PROCESS_WORKOBJECT_USING_VWPROCESS: {
			JSONObject jobj = new JSONObject();
			VWWorkObject vwWorkObject = null;
			// The ids are cast from Long, so they must be integral JSON numbers.
			int workSpaceId = ((Long)args.get("workSpaceId")).intValue();
			int workClassId = ((Long)args.get("workClassId")).intValue();
			String workflowNumber = (String)args.get("workflowNumber");
			String wobNum = (String)args.get("wobNum");
			// The roster is taken from the fetched process; if no process is found the response
			// holds an empty object.
			VWProcess vwProcess = session.fetchProcess(workSpaceId, workClassId, workflowNumber);
			if (vwProcess != null) {
				String rosterName = vwProcess.getRosterName();
				Object[] firstValues = { wobNum };
				Object[] lastValues = { wobNum };
				// min and max query values are inclusive
				int queryFlags = 96; 
				String filter = null;
				Object[] substitutionVars = null;
				vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
				if (vwWorkObject != null)
					jobj = (JSONObject)
						context.serialize(vwWorkObject);
			}
			writeResponse(jobj);
			break;
		}
		// Any other method type writes no response body at all.
		default:
			break;
		}
	}

	/**
	 * Wraps the result as {"data": obj} and serializes it straight to the servlet response writer.
	 */
	private void writeResponse(Object obj) throws IOException {
		
        JSONObject ret = new JSONObject();
        ret.put("data", obj);
        PrintWriter out = response.getWriter();
        ret.serialize(out);
	}
	
	/**
	 * Queries the roster on the F_WobNum index with the firstValues entry as both bounds and at
	 * most one result, returning that work object or null.
	 */
	private VWWorkObject fetchWorkObject(VWSession session, String rosterName,
			Object[] firstValues, Object[] lastValues, int queryFlags,
			String filter, Object[] substitutionVars) {
		VWRoster vwRoster = session.getRoster(rosterName);
		VWRosterQuery vwRosterQuery = vwRoster.createQuery("F_WobNum",
				firstValues, firstValues, queryFlags, filter,
				substitutionVars, 1);
		VWWorkObject vwWorkObject = null;
		if (vwRosterQuery.hasNext()) {
			vwWorkObject = (VWWorkObject) vwRosterQuery.next();
		}
		return vwWorkObject;
	}
}
