/*
 * Runs a paged search over an event log, roster or queue and writes the result as JSON. execute()
 * reads the request into the instance fields and converts the first and last bound values to typed
 * values. It then opens the session and serialization context and calls one of three search
 * methods, which read those fields, so execute() must run first. Each search returns either a bare
 * count or up to one page of serialized records, followed by a terminator object that tells the
 * client whether to ask again and from where.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.apiimpl.wsi.serialization.Util;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.serviceability.Logger;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWLog;
import filenet.vw.api.VWLogQuery;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueQuery;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWSession;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class PESearchMediator extends P8BaseMediator {
	private String connPoint;
	private int queryFlags = 0;
	private String filter = null;
	private String entityName;
	private String indexName;
	private Object[] minObjVals;
	private Object[] maxObjVals;
	private VWSession session;
	/**
	 * Stays -1 unless the request is a roster or queue search, the only queries that take a fetch
	 * type.
	 */
	private int fetchType = -1;
	private Object[] substitutionVars;
	
	private boolean bGetCount = false;
	private PEJSONSerializationContext ctx = null;
	
	/**
	 * Position token from the previous page; null starts the query at the beginning.
	 */
	private String lastRecord = null;
	
	/**
	 * Page size, used as the query buffer size, as the cap of each fetch loop and by getTerminator
	 * to decide whether a page was full.
	 */
	private int PEQueryBufferSize;
	
	public PESearchMediator(PluginServiceCallbacks callbacks,
			JSONObject request, HttpServletResponse response) {
		super(callbacks, request, response);
	}

	@Override
	public void execute() throws Exception {
		String type = (String)request.get("request");	
		AcceConstant.AcceServiceType stype = AcceConstant.AcceServiceType.fromString(type);	
		String sPageSize       = (String)request.get("pageSize");
		// Integer.parseInt throws NumberFormatException if pageSize is missing or not numeric,
		// before any search starts.
		PEQueryBufferSize =Integer.parseInt(sPageSize);
		
		// check necessary fields

		connPoint = (String)request.get("connPoint");
		JSONObject searchReq = (JSONObject)request.get("searchRequest");
		if (searchReq == null)
			throw new RuntimeException("PESearchMediator: execute() - searchRequest is null");
		entityName = (String)searchReq.get("entityName");
		indexName = (String)searchReq.get("indexName");
		filter = (String)searchReq.get("filter");
		// JSON integers arrive as Long, so they are cast and then narrowed; a missing key fails
		// here with a NullPointerException.
		queryFlags = ((Long)searchReq.get("queryFlags")).intValue();
		bGetCount = (Boolean)searchReq.get("IsGetCount");
		lastRecord = (String)request.get("continueFrom");
		// An empty continueFrom is treated like an absent one, so the first page is fetched.
		if ("".equals(lastRecord)) {
			lastRecord = null;
		}

		if (stype == AcceConstant.AcceServiceType.PE_VWROSTER_SEARCH || stype == AcceConstant.AcceServiceType.PE_VWQUEUE_SEARCH) {
			fetchType = ((Long)searchReq.get("fetchType")).intValue();
		}

		JSONArray JminValues = (JSONArray)searchReq.get("firstValues");
		JSONArray JmaxValues = (JSONArray)searchReq.get("lastValues");
		JSONArray JsubstitutionVars = (JSONArray)searchReq.get("substitutionVars");
		
		substitutionVars = null;
		if (JsubstitutionVars != null && ! JsubstitutionVars.isEmpty()) {
			substitutionVars = JsubstitutionVars.toArray();
		}
		
		minObjVals = null;
		maxObjVals = null;
		// Entry order is kept, so minObjVals[i] comes from the i-th firstValues entry; only
		// fieldType and fieldMinValue are used.
		if (JminValues != null && ! JminValues.isEmpty()) {
			Object [] minVals = JminValues.toArray();		
			minObjVals = new Object[minVals.length];
			for (int i = 0; i < minVals.length; i++) {
				JSONObject jobj = (JSONObject)minVals[i];
				int intType = ((Long)jobj.get("fieldType")).intValue();			
				Object itemValue = jobj.get("fieldMinValue");				
				String itemName = (String)jobj.get("fieldName");				
				minObjVals[i] = convertToPEValue(itemValue, intType);
			}
		}
		if (JmaxValues != null && ! JmaxValues.isEmpty()) {
			Object[] maxVals = JmaxValues.toArray();
			maxObjVals = new Object[maxVals.length];
			for (int i = 0; i < maxVals.length; i++) {
				JSONObject jobj = (JSONObject)maxVals[i];
				int intType = ((Long)jobj.get("fieldType")).intValue();
				Object itemValue = jobj.get("fieldMaxValue");
				String itemName = (String)jobj.get("fieldName");
				maxObjVals[i] = convertToPEValue(itemValue, intType);
			}
		}
		
		// The session and context must be set before dispatch, because every search method reads
		// them.
		session = getVWSession(connPoint);
		ctx = new PEJSONSerializationContext();
		ctx.setSession(session);

		// ok do the search
		switch (stype) {
		case PE_VWLOG_SEARCH:
			executeVWLOGSearch();
			break;
		case PE_VWROSTER_SEARCH:
			executeVWRosterSearch();
			break;
		case PE_VWQUEUE_SEARCH:
			executeVWQueueSearch();
			break;
		// An unrecognised request type writes no response body.
		default:
			break;
		}
		
	}

	private void executeVWLOGSearch() {
		try {
			VWLog log = session.fetchEventLog(entityName);
			log.setBufferSize(PEQueryBufferSize);

			// Any of the bound arrays, the filter or the substitution array may be null here when
			// the request left them out.
			VWLogQuery query = log.startQuery(indexName, minObjVals, maxObjVals, queryFlags, filter, substitutionVars);	
			JSONObject ret = new JSONObject();

			// Count mode skips paging and writes {"data": n}.
			if (bGetCount) {
				int count =  query.fetchCount();
				ret.put("data", count);
			} else {
				// Resumes after the record the previous page ended on; null starts from the first
				// record.
				query.setLastRecord(lastRecord);
				JSONArray ar = new JSONArray();
				int count = 0;
				// return at most PEQueryBufferSize records per page
				while (count < PEQueryBufferSize && query.hasNext()) {
					Object o = query.next();
					ar.add(ctx.serialize(o));
					count++;
				}
				// This token is echoed to the client only when the page is full (see
				// getTerminator).
				String lastR = query.getLastRecord();
				ar.add(getTerminator(count, lastR));
				ret.put("data", ar);
			}
			PrintWriter out = response.getWriter();
			ret.serialize(out);
			return;
		} catch (EngineRuntimeException e) { throw e; } 
						   catch (Exception ex) { 
			throw new RuntimeException(ex);
		}
	}
	
	private void executeVWRosterSearch() {
		try {
			VWRoster roster = session.getRoster(entityName);
			roster.setBufferSize(PEQueryBufferSize);
			VWRosterQuery query = roster.createQuery(indexName, minObjVals, maxObjVals, queryFlags, filter, substitutionVars, fetchType);
			
			JSONObject ret = new JSONObject();
			if (bGetCount) {
				int count = query.fetchCount();
				ret.put("data", count);
			} else {
				query.setLastRecord(lastRecord);
				JSONArray ar = new JSONArray();	
				int count = 0;

				while (count < PEQueryBufferSize && query.hasNext()) {
					Object o = query.next();
					ar.add(ctx.serialize(o));
					count++;		
				}
				String lastR = query.getLastRecord();
				ar.add(getTerminator(count, lastR));
				ret.put("data", ar);
			}
			PrintWriter out = response.getWriter();
			ret.serialize(out);
			return;
		} catch (EngineRuntimeException e) { throw e; } 
						   catch (Exception ex) { 
			throw new RuntimeException(ex);
		}
	}
	
	private void executeVWQueueSearch() {
		try {
			VWQueue queue = session.getQueue(entityName);
			queue.setBufferSize(PEQueryBufferSize);
			VWQueueQuery query = queue.createQuery(indexName, minObjVals, maxObjVals, queryFlags, filter, substitutionVars, fetchType);
					
			JSONObject ret = new JSONObject();
			if (bGetCount) {
				int count = query.fetchCount();
				ret.put("data", count);
			} else {
				query.setLastRecord(lastRecord);
				JSONArray ar = new JSONArray();
				int count = 0;
				
				while (count < PEQueryBufferSize && query.hasNext()) {
					Object o = query.next();
					ar.add(ctx.serialize(o));
					count++;
				}
				String lastR = query.getLastRecord();
				ar.add(getTerminator(count, lastR));
				ret.put("data", ar);
			}
			PrintWriter out = response.getWriter();
			ret.serialize(out);
			return;
		} catch (EngineRuntimeException e) { throw e; } 
						   catch (Exception ex) { 
			throw new RuntimeException(ex);
		}		
	}
	
	/**
	 * A full page yields EndOfPage with continueFrom, and a short page yields EndOfCollection.
	 * With page size 50 and exactly 50 matches, the first reply is EndOfPage; the follow-up
	 * request reads 0 records, and 0 != 50 gives EndOfCollection.
	 */
	private JSONObject getTerminator(int count, String lastRecord) {
		JSONObject term = new JSONObject();
		term.put("localName", "CollectionTerminator");
		
		if (count == PEQueryBufferSize) {
			// there are more to go
			term.put("type", "EndOfPage");
			term.put("continueFrom", lastRecord);
		} else {
			// no more items
			term.put("type", "EndOfCollection");
		}
		return term;
	}


	/**
	 * Null passes through as null. Code 16 parses a date-time string, 1 narrows a Long to Integer,
	 * 8 turns a Long or Double into a Double, 4 builds a Boolean from the value's text, and 2
	 * copies a String. Any other code throws. Failures are logged with the whole request and
	 * rethrown.
	 */
	private Object convertToPEValue(Object itemValue, int intType) throws Exception {

		Object objValue = null; 
		if (itemValue == null) {
			objValue = null;
		}
		else {
			try {
				if (intType == 16) {
					objValue = Util.parseDateTime((String) itemValue);
				} else if (intType == 1) {
					// intValue keeps only the low 32 bits, so 4294967297L becomes 1.
					objValue = new Integer(((Long)itemValue).intValue());
				} else if (intType == 8) {
					// Numeric JSON values can arrive as Long or Double; both become a Double.
					if (itemValue instanceof Long){
						objValue = new Double(((Long)itemValue).doubleValue());
					}
					else{
						objValue = new Double(((Double)itemValue).doubleValue());
					} 
				} else if (intType == 4) {
					// new Boolean(String) is true only for "true" in any letter case; any other
					// text gives false.
					objValue = new Boolean(itemValue.toString());
				} else if (intType == 2) {
					objValue = new String((String)itemValue);				
				} else {
					throw new RuntimeException("P8SearchMediator: convertToPEValue() - value: field type not supported: " + intType);
				}
			} catch (Exception e) {
				Logger.logError(PESearchMediator.class, "convertToPEValue()", request.toString(), e);
				e.printStackTrace();
				throw e;
			}
		}
		return objValue;
	}


}
