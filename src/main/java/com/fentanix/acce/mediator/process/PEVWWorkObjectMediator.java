/*
 * Runs batch operations on process engine work objects for a plugin REST request: execute reads
 * the method name and its params from SourceSpecification, opens one VWSession for connPoint and
 * switches to the matching case. Every case walks wobsArray and looks each item up by roster name
 * and work object number through fetchWorkObject. It then discards, refreshes, locks, unlocks,
 * terminates, saves, reassigns, updates workflow groups or completes that item. getLockedStatus
 * decides whether the item must be locked first, and one serialization context, bound to the
 * session, turns client instanceData into work objects and results back into JSON. Each item adds
 * a success or failure entry to a single JSON array, and that array is written to the response
 * once the loop ends, so one bad item does not stop the rest.
 */
package com.fentanix.acce.mediator.process;

import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.acce.serialization.pe.PEJSONSerializationContext;
import com.fentanix.acce.serialization.pe.PEPropertyWrapper;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWDataField;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;
import filenet.vw.api.VWWorkObject;
import filenet.vw.base.VWDebug;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

/**
 * The request and response fields and getVWSession are inherited from P8BaseMediator, since this
 * class declares none of them.
 */
public class PEVWWorkObjectMediator extends P8BaseMediator{
    /**
     * Codes returned by getLockedStatus. Callers only test for LOCKED_BY_CURRENT_USER, so every
     * other value, LOCKED_UNDETERMINED included, takes the same path as a work object not yet
     * locked by this user.
     */
    public static final int LOCKED_UNDETERMINED =  -1;
    public static final int LOCKED_BY_SYSTEM = 0;
    public static final int LOCKED_BY_CURRENT_USER = 1;
    public static final int LOCKED_BY_OTHERS = 2;
    public static final int LOCKED_BY_NONE = 3;
    /**
     * @param cbs plugin callbacks
     * @param params REST request JSON parameters
     * @param response REST response object
     */
    public PEVWWorkObjectMediator(PluginServiceCallbacks cbs, JSONObject params, HttpServletResponse response ) {
        super(cbs, params, response);
    }
    
    @Override
    public void execute() throws Exception {
        // The request must carry SourceSpecification with apiMethod and params. Without the spec,
        // the get on null throws out of execute before anything is written to the response.
        JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
        String method = (String) sourceSpec.get("apiMethod");
        JSONObject args = (JSONObject) sourceSpec.get("params");
        String connPoint = (String) request.get("connPoint");
        // One session serves every item in the batch, and it is also the one handed to the
        // serialization context below.
        VWSession session = getVWSession(connPoint);
        // A method name that matches none of the cases reaches default, and then the response body
        // stays empty.
        AcceConstant.AcceServiceType methodType = AcceConstant.AcceServiceType.fromString(method);
        
        PEPropertyWrapper prop = null;
        // The context holds the session so that deserialize can rebuild work objects from client
        // instanceData and serialize can turn fetched ones into JSON. The same instance is reused
        // for every item.
        PEJSONSerializationContext ctx = new PEJSONSerializationContext();
        ctx.setSession(session);
        switch (methodType) {
        case PE_DISCARD_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		]
        	}
        	*/
        {
            // Holds one entry per processed item, in request order. Entries are objects with
            // status "success" or "failure", and the whole array is serialized once after the
            // loop.
            JSONArray returnedArray = new JSONArray();    
            // The same flag value is passed unchanged to every roster query in this class.
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		
		        // Both bounds hold the same number, so the query range covers exactly that one
		        // work object.
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		                // doAbort comes before the refresh, so the snapshot returned to the client
		                // shows the work object after the abort has taken effect.
		                vwWorkObject.doAbort();		                
		                vwWorkObject.doRefresh(false, false);
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                // Cases that leave the work object in place return its full serialized
		                // form under "value". The terminate and complete cases return only the
		                // number under "workObject".
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));	                
		                returnedArray.add(msg);
		            } else {
		                // A roster query that finds nothing becomes a failure entry whose message
		                // names the number, and the loop goes on to the next item.
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            // Any exception for this item, from the roster lookup or from the work object
		            // calls, is recorded as a failure entry instead of ending the batch.
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    // The array is only written after the whole list is handled, so the client gets all
		    // entries at once or none if the loop itself fails.
		    returnedArray.serialize(response.getWriter());
        	}
        	
        	break;
        case PE_REFRESH_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isSave": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        // isSave is unboxed in the test below before instanceData is checked. A request
	        // without isSave therefore throws inside the try, and every item gets a failure entry.
	        Boolean bSave = (Boolean) args.get("isSave");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        JSONObject instanceData = (JSONObject) jItem.get("instanceData");
		
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		        	// The client copy is saved first with doSave(false), which keeps the lock. The
		        	// fresh fetch that follows then reads back the saved values.
		        	if (bSave && instanceData != null) {
			            Object obj = ctx.deserialize(instanceData);
			            ((VWWorkObject) obj).doSave(false);
		        	}

		            // The work object is fetched again, not taken from the deserialized copy, so
		            // the returned JSON reflects what the roster now holds.
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	// refresh without locking the work object
		                vwWorkObject.doRefresh(false, false);
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
	
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
        	}
        	
        	break;
        case PE_LOCK_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isOverrideLock": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        // isOverrideLock is only unboxed when doLock runs. A missing value fails just those
	        // items that actually need locking.
	        Boolean bOverrideLock = (Boolean) args.get("isOverrideLock");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	// An item this user already holds is returned as it stands, without
		            	// locking again. LOCKED_BY_OTHERS, LOCKED_BY_NONE, LOCKED_BY_SYSTEM and
		            	// LOCKED_UNDETERMINED all go through doLock.
		            	int lockedStatus = getLockedStatus(session, vwWorkObject);
		            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {
		            		// lock the work object
		            		vwWorkObject.doLock(bOverrideLock);
		            		// refresh the work object
		            		vwWorkObject.doRefresh(true, true);
		            	}
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
    	}
        	break;
        case PE_UNLOCK_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isSave": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            // Same per-item pattern as the other cases, but the client copy is saved with
            // doSave(true), the save that also releases the lock.
            int queryFlags = 96;
            
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bSave = (Boolean) args.get("isSave");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        JSONObject instanceData = (JSONObject) jItem.get("instanceData");
		
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		        	// The save happens before the lock check. After a successful doSave(true), the
		        	// lock test below normally finds no lock held by this user.
		        	if (bSave && instanceData != null) {
			            Object obj = ctx.deserialize(instanceData);
			            ((VWWorkObject) obj).doSave(true);
		        	}
		        	
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	int lockedStatus = getLockedStatus(session, vwWorkObject);
		            	// Only a lock held by the current user is released. Items locked by others
		            	// or by the system still get a success entry, with their state unchanged.
		            	if ( lockedStatus == LOCKED_BY_CURRENT_USER) {
		            		// unlock work object
		            		vwWorkObject.doAbort();
		            		// refresh the work object
		            		vwWorkObject.doRefresh(false, false);
		            	}
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
	                
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
        	} 
        break;
        case PE_TERMINATE_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isOverrideLock": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bOverrideLock = (Boolean) args.get("isOverrideLock");
	        Iterator itx = wobsArray.iterator();
	        
	        // terminate work objects in system queues first, then the rest
	        boolean bProcessSystemQueue = true;
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	int lockedStatus = getLockedStatus(session, vwWorkObject);
		            	// The work object is refreshed with both flags true unless this user
		            	// already holds it, before it can be terminated.
		            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {		            		
		            		vwWorkObject.doRefresh(true, true);
		            	}
		            	// The queue type is read from the work object's current queue, so an item
		            	// is sorted by where it sits now, not by the roster it was found in.
		            	String queueName = vwWorkObject.getCurrentQueueName();
		            	VWQueue queue = session.getQueue(queueName);
		            	int queueType = queue.getQueueType(); 		            	
		            	// In the first pass a type other than 3 is skipped, and in the second pass
		            	// type 3 is skipped. For example, with A in a type-3 queue and B in a
		            	// type-1 queue, pass one terminates A and skips B, then pass two skips
		            	// nothing left of A and terminates B. A skipped item adds no entry for
		            	// that pass.
		            	if (bProcessSystemQueue ? queueType != 3 :  queue.getQueueType() ==  3) {
		            		continue;
		            	}
		            	vwWorkObject.doTerminate();		            		            		
		            	// Gone from the roster now, so the second pass does not look for it.
		            	itx.remove();
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("workObject", wobNum);
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		    
		    // Flipping the flag before the second pass reverses the queue-type test. Items not
		    // found are fetched again here, so they get a failure entry from each pass; items
		    // terminated in the first pass were taken out of the list.
		    bProcessSystemQueue = false;
		    // A new iterator is needed because the first one is exhausted. It sees only the items
		    // the first pass did not remove.
		    itx = wobsArray.iterator();
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		            // Unlike the first pass, no lock check or refresh is done here before
		            // doTerminate.
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	
		            	String queueName = vwWorkObject.getCurrentQueueName();
		            	VWQueue queue = session.getQueue(queueName);
		            	int queueType = queue.getQueueType(); 		            	
		            	if (bProcessSystemQueue ? queueType != 3 :  queue.getQueueType() ==  3) {
		            		continue;
		            	}
		            	vwWorkObject.doTerminate();
		            	
		            		            		
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("workObject", wobNum);
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
        	}
        	break;
        case PE_SAVE_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isUnlock": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bUnlock = (Boolean) args.get("isUnlock");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        JSONObject instanceData = (JSONObject) jItem.get("instanceData");
		
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		        	// Here the save does not depend on a request flag: any item carrying
		        	// instanceData is saved, and isUnlock decides the doSave argument. A missing
		        	// isUnlock fails only the items that have instanceData.
		        	if (instanceData != null) {
			            Object obj = ctx.deserialize(instanceData);
			            ((VWWorkObject) obj).doSave(bUnlock);
		        	}
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		                // The refresh does not lock the work object, so the returned value shows
		                // the state after the save.
		                vwWorkObject.doRefresh(false, false);
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
	                
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
        	} 
        	break;
        case PE_REASSIGN_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>",
                      "newComment": "The comment"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isOverrideLock": true/false,
        		"isSave": false,
        		"newAssignee": "<Assignee>" ,
        		"domain": "<Domain>" ,
        		"isDelegate": true/false
        	}
        	*/
        {
	        JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bOverrideLock = (Boolean) args.get("isOverrideLock");
	        // isSave is unboxed only for items that pass the assignee check below. An item
	        // rejected for its assignee never reads it.
	        Boolean bSave = (Boolean) args.get("isSave");
	        String newAssignee = (String) args.get("newAssignee");
	        String domain = (String) args.get("domain");	        
	        Boolean bDelegate = (Boolean) args.get("isDelegate");
	        Iterator itx = wobsArray.iterator();
    
	        while (itx.hasNext()) {
	            JSONObject jItem = (JSONObject) itx.next();
	            String rosterName = (String) jItem.get("rosterName");
	            String wobNum = (String) jItem.get("wobNum");
	            String comment = (String) jItem.get("newComment");
	            JSONObject instanceData = (JSONObject) jItem.get("instanceData");

	            Object [] firstValues = { wobNum };
	            Object [] lastValues = { wobNum };
	            VWWorkObject vwWorkObject = null;
	            
	            try {
	            	// An assignee must be present and non-empty. compareToIgnoreCase with ""
	            	// returns 0 only for the empty string, so a blank such as " " still passes.
	            	// Because newAssignee applies to the whole request, a bad value gives every
	            	// item the "Invalid assignee" failure.
	            	if ( (newAssignee != null) && (0 != newAssignee.compareToIgnoreCase("")) )
	            	{
	            		if (bSave && instanceData != null) {
				            Object obj = ctx.deserialize(instanceData);
				            ((VWWorkObject) obj).doSave(false);
			        	}
	            		
			            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
			            if (vwWorkObject != null) {
			            	int lockedStatus = getLockedStatus(session, vwWorkObject);
			            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {		            		
			            		vwWorkObject.doRefresh(true, true);
			            	}
			            	
			            	// Add the comment
			            	vwWorkObject.setFieldValue("F_Comment", comment, true);
			            	
			            	// Tracker items are reassigned to the "Tracker" queue and all others
			            	// to "Inbox".
			            	String queueName = "Inbox";
			            	
			            	if (vwWorkObject.getIsTracker())
			            	{
			            		queueName = "Tracker";
			            	}
			            	
			            	// The client's isDelegate flag is only honoured when
			            	// isWorkCanBeDelegated is true, meaning a type-2 queue and no tracker.
			            	// Otherwise delegation is forced off, and bDelegate is never unboxed.
			            	if (isWorkCanBeDelegated(session, vwWorkObject) == true)
			            	{
			            		// Delegates or reassigns the work
			            		vwWorkObject.doReassignByDomain(domain, newAssignee, bDelegate, queueName);
			            	}
			            	else
			            	{
			            		// Reassigns the work without delegation
			            		vwWorkObject.doReassignByDomain(domain, newAssignee, false, queueName);
			            	}
			                		            
			                // After the reassignment the work object is aborted and refreshed with
			                // isOverrideLock as the second flag, and that refreshed state is what
			                // gets serialized.
			                vwWorkObject.doAbort();		            		            	
			            	
			            	vwWorkObject.doRefresh(false, bOverrideLock);
			                
			                JSONObject msg = new JSONObject();
			                msg.put("status", "success");
			                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
		                
			                returnedArray.add(msg);
			            } else {
			                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
			            }
	            	}
	            	else
	            	{
		                returnedArray.add(exceptionObject(new RuntimeException("Invalid assignee for work object: " + wobNum)));
	            	}
	            } catch (Exception ex) {
	                returnedArray.add(exceptionObject(ex));
	            }        
	        }
		
		    returnedArray.serialize(response.getWriter());
        	}
        	break;
        case PE_MANAGE_WORKFLOWGROUPS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isOverrideLock": false,
        		"isSave": false,
        		"wfgArray":
        		[
        		   {
        		      "workflowGroupName": "<WorkflowGroupName>",
     	    		  "participantList": 
     					[
     					   {
     					      "participantName": "<Participant>",
     					      "domainName": "<Domain>"
     					   }, 
     					   ...
     					]
        		   },
        		   ...
        		]
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bOverrideLock = (Boolean) args.get("isOverrideLock");
	        Boolean bSave = (Boolean) args.get("isSave");
	        // isUnlock is read though the request template above does not list it; it is passed to
	        // doSave below, and a missing value keeps the lock.
	        Boolean bUnlock = (Boolean) args.get("isUnlock");

	        JSONArray wfgJArray = (JSONArray) args.get("wfgArray");
	        VWAdminWflGroupDataObj [] wfgData = null;
            // The group definitions are built once, before the item loop, and then applied to
            // every item. When wfgArray is absent, wfgData stays null and items are only saved and
            // refreshed.
            if (wfgJArray != null)
            {
	            Object [] wfgList = wfgJArray.toArray();
	            wfgData = new VWAdminWflGroupDataObj [wfgList.length];
	            
	            for (int wfgListIdx = 0; wfgListIdx < wfgList.length; wfgListIdx ++)
	            {
		            JSONObject wfgItem = (JSONObject) wfgList[wfgListIdx];
		            String wfgName = (String) wfgItem.get("workflowGroupName");	            
		            JSONArray participantJArray = (JSONArray) wfgItem.get("participantList");
		            
		            VWParticipant [] newParticipants = null;
		            if (participantJArray != null)
		            {
			            Object [] participantList = participantJArray.toArray();
			            
			            // A missing or empty participantList leaves newParticipants null, and that
			            // null array is what gets written to the matching group field.
			            if (participantList.length > 0)
			            {
			            	newParticipants = new VWParticipant [participantList.length];
			            	
				            for (int i = 0; i < participantList.length; i ++)
				            {
				            	JSONObject jParticipant = (JSONObject) participantList[i];
				            	String theName = (String) jParticipant.get("participantName"); 
				            	String theDomain = (String) jParticipant.get("domainName"); 
				            			            	
					            // Add the new participant
				            	VWParticipant aParticipant = new VWParticipant();
				            	// Only the participant name is put on each VWParticipant. The
				            	// domainName read above does not reach it.
				            	aParticipant.setParticipantName(theName);
				            	newParticipants [i] = aParticipant;
				            }
			            }
		            }
		            
		            // Index wfgListIdx keeps wfgData in the same order as wfgArray.
		            VWAdminWflGroupDataObj aWFGData = new VWAdminWflGroupDataObj(wfgName, newParticipants);
		            wfgData[wfgListIdx] = aWFGData;
	            }
            }
            
	        Iterator itx = wobsArray.iterator();
	        
	        itx = wobsArray.iterator();
	        while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");		        
		        JSONObject instanceData = (JSONObject) jItem.get("instanceData");		        
		        
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		        	if (bSave && instanceData != null) {
			            Object obj = ctx.deserialize(instanceData);
			            ((VWWorkObject) obj).doSave(false);
		        	}
		        	
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	int lockedStatus = getLockedStatus(session, vwWorkObject);
		            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {		            		
		            		vwWorkObject.doRefresh(true, true);
		            	}

		            	if (wfgData != null)
		            	{
		            		// Update the workflow group(s)
		            		for (int i = 0; i < wfgData.length; i ++)
		        	        {
		        	            String wflGroupName = wfgData[i].m_wfgName; 
		        	            VWParticipant [] participantList = wfgData[i].m_participants; 	            		            		
			            	
				            	// A group is applied only if the work object has a workflow group
				            	// field with exactly this name. Groups it lacks are skipped
				            	// quietly, without a failure entry.
				            	boolean bFound = isWflGroupInWOB(vwWorkObject, wflGroupName);
				            	
				            	if (bFound)
				            	{
				            		// The field value is the whole participant array, so it
				            		// replaces the group's members; it does not add to them.
				            		vwWorkObject.setFieldValue( wflGroupName, participantList, false);
				            	}
		        	        }
		            	}
		            	
		            	// The save comes after all group fields are set, so each item is written
		            	// once, with every matching group updated together.
		            	vwWorkObject.doSave(Boolean.TRUE.equals(bUnlock));
		            	vwWorkObject.doRefresh(false, bOverrideLock);
			                
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("value", (JSONObject) ctx.serialize(vwWorkObject));
	                
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }		
		    returnedArray.serialize(response.getWriter());
        	}
        break;
        case PE_COMPLETE_WORKOBJECTS:
        	/*
        	{
        		"wobsArray":
        		[
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>",
                      "newComment": "Comment",
                      "newResponse": "Response",
            	   },
            	   {
                      "rosterName": "<Roster name>",
                      "wobNum": "<work object number>"
            	   }

        		],
        		"isOverrideLock": true/false,
        		"isSave": true/false
        	}
        	*/
        {
            JSONArray returnedArray = new JSONArray();    
            int queryFlags = 96;
            String filter = null;
            Object[] substitutionVars = null;
	
	        JSONArray wobsArray = (JSONArray) args.get("wobsArray");
	        Boolean bOverrideLock = (Boolean) args.get("isOverrideLock");
	        Boolean bSave = (Boolean) args.get("isSave");
	        Iterator itx = wobsArray.iterator();
		
		    while (itx.hasNext()) {
		        JSONObject jItem = (JSONObject) itx.next();
		        String rosterName = (String) jItem.get("rosterName");
		        String wobNum = (String) jItem.get("wobNum");
		        String comment = (String) jItem.get("newComment");
		        // This local String hides the inherited response field only inside the loop body.
		        // The writer call after the loop is outside that scope and uses the field.
		        String response = (String) jItem.get("newResponse");
		        JSONObject instanceData = (JSONObject) jItem.get("instanceData");
		
		        Object [] firstValues = { wobNum };
		        Object [] lastValues = { wobNum };
		        VWWorkObject vwWorkObject = null;
		        
		        try {
		        	if (bSave && instanceData != null) {
			            Object obj = ctx.deserialize(instanceData);
			            ((VWWorkObject) obj).doSave(false);
		        	}
		            vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		            if (vwWorkObject != null) {
		            	int lockedStatus = getLockedStatus(session, vwWorkObject);
		            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {		            		
		            		vwWorkObject.doRefresh(true, true);
		            	}

		                // a tracker item without participant that has an error is terminated, anything else is completed
		                if ( (vwWorkObject.getIsTracker() == true) && 
		                	 ( (vwWorkObject.getParticipantName() == null) || (0 == compare(vwWorkObject.getParticipantName(),"(NONE)")))  && 
		                     (0 != compare(vwWorkObject.getLastErrorNumber(), "0")) 
			               )
		                {
		                	vwWorkObject.doTerminate();
		                	vwWorkObject = null;
		                	
		                	// refetch the work object to make sure it is in the correct state
		                	vwWorkObject = fetchWorkObject(session, rosterName, firstValues, lastValues, queryFlags, filter, substitutionVars);
		    	            if (vwWorkObject != null) {
		    	            	lockedStatus = getLockedStatus(session, vwWorkObject);
		    	            	if ( lockedStatus != LOCKED_BY_CURRENT_USER) {		            		
		    	            		vwWorkObject.doRefresh(true, true);
		    	            	}
		    	            	
		    	            	vwWorkObject.doTerminate();
		    	            }
		                }
		                else{
			            	// For completion, the comment is set and the selected response is set
			            	// only when one is given. The save keeps the lock so that doDispatch
			            	// acts on the saved values.
			            	vwWorkObject.setFieldValue("F_Comment", comment, true);
			                if (response != null) {
			                	vwWorkObject.setSelectedResponse(response);
			                }
			                vwWorkObject.doSave(false);
		                	vwWorkObject.doDispatch();
		                }
		                	
		                // Only the number is returned, because after terminate or dispatch there
		                // is no stable work object state to serialize.
		                JSONObject msg = new JSONObject();
		                msg.put("status", "success");
		                msg.put("workObject", wobNum);
	                
		                returnedArray.add(msg);
		            } else {
		                returnedArray.add(exceptionObject(new RuntimeException("cannot fetch work object : " + wobNum)));
		            }
		        } catch (Exception ex) {
		            returnedArray.add(exceptionObject(ex));
		        }        
		    }
		
		    returnedArray.serialize(response.getWriter());
        	}
        	
        	break;
         // An unmatched method writes nothing, so the caller receives an empty body.
         default:
             // No REST API method matched. Do nothing.
             break;
        }    	
    }
    
    /**
     * Pairs a workflow group field name with the participants to store in it. execute reads the
     * private fields directly, which a nested class allows. The no-arg constructor leaves both
     * fields null.
     */
    static class VWAdminWflGroupDataObj
    {
        private String m_wfgName = null;
        private VWParticipant [] m_participants = null;
        
        public VWAdminWflGroupDataObj()
        {
        	
        }
        
        public VWAdminWflGroupDataObj(String wfgName, VWParticipant [] participantList)
        {
	        m_wfgName = wfgName;
	        m_participants = participantList;
        }
    }
    
    private void writeResponse(Object obj) throws IOException {
        JSONObject ret = new JSONObject();
        ret.put("data", obj);
        PrintWriter out = response.getWriter();
        ret.serialize(out);
    }
    
    /**
     * Turns an exception into a failure entry. errorCode and errorData both carry the message, so
     * both are null for exceptions that have no message.
     */
    private JSONObject exceptionObject (Exception ex)  throws Exception {
        JSONObject jobj = new JSONObject();
        String errMsg = ex.getMessage();
        jobj.put("status", "failure");
        jobj.put("hasError", true);
        jobj.put("errorCode", errMsg);
        jobj.put("errorData", errMsg);
        
        return jobj;
    }
    
    /**
     * Queries the named roster on the F_WobNum index with the number as the range bound. It
     * returns the first match or null when there is none, and callers turn null into a failure
     * entry.
     */
    private VWWorkObject fetchWorkObject(VWSession session, String rosterName, Object [] firstValues, Object[] lastValues, 
    		 int queryFlags, String filter, Object [] substitutionVars) {    	
    	
        VWRoster vwRoster = session.getRoster(rosterName);
        VWRosterQuery vwRosterQuery = vwRoster.createQuery("F_WobNum", firstValues, firstValues, 
                queryFlags, filter, substitutionVars, 1);
    
        VWWorkObject vwWorkObject = null;
        if (vwRosterQuery.hasNext()) {
            vwWorkObject = (VWWorkObject) vwRosterQuery.next();
        }
        
        return vwWorkObject;
    }
    
    /**
     * Returns true only when the work object's current queue has type 2 and it is not a tracker.
     * Any failure to look up the queue is rethrown, so the calling item records it as a failure.
     */
    private boolean isWorkCanBeDelegated(VWSession session, VWWorkObject wob) throws Exception
    {
		boolean bCanBeDelegated = false;
		
    	try
    	{
		    VWQueue queue = session.getQueue(wob.getCurrentQueueName());
		    
			if ((queue.getQueueType() == 2) && (wob.getIsTracker() == false))
		    {
		    	bCanBeDelegated = true;
		    }
    	}
    	catch (Exception ex)
    	{
    		throw ex;
    	}
    	
    	return bCanBeDelegated;
    }
    
    /**
     * Orders nulls before all strings and treats two nulls as equal, and otherwise uses the
     * default locale's Collator. For example, compare(null, "0") is -1 and compare("0", null) is
     * 1. A Collator result of 0 can also mean strings that collate as equal without matching
     * character for character.
     */
    private int compare (String string1, String string2)
    {
    	Collator collator  = Collator.getInstance();
    	
    	if (string1 == null)
    	{
    		return (string2 == null) ? 0 : -1;
    	}
    	else if (string2 == null)
    	{
    		return 1;
    	}
    	else
    	{
    		return collator.compare(string1, string2);
    	}
    }
    
    /**
     * Two user names match when the session maps them to the same user id, so different spellings
     * of one user still match. A null name, a null session or a failed lookup, which is logged,
     * gives false.
     */
    private boolean compareUsers (VWSession session, String string1, String string2)
    {
    	boolean bCompareIsSuccessfull = false;
    	
    	if ( (string1 != null) && (string2 != null))
    	{
	    	try
	    	{
	    		if (session != null)
	    		{
		    		int id1 = session.convertUserNameToId(string1);
		    		int id2 = session.convertUserNameToId(string2);
		    		
		    		if (id1 == id2)
		    		{
		    			bCompareIsSuccessfull = true;
		    		}
	    		}
	    	}
	    	catch (Exception ex)
	    	{
	    		VWDebug.logException(ex);
	    	}
    	}
    	return bCompareIsSuccessfull;
    }
    
    /**
     * Converts the raw lock state into this class's codes: raw 2 becomes LOCKED_BY_SYSTEM, raw 0
     * becomes LOCKED_BY_NONE, and any other value is resolved by comparing the lock holder with
     * the logged-on user. A missing holder or a failed fetch gives LOCKED_UNDETERMINED.
     */
    private int getLockedStatus(VWSession session, VWWorkObject wob)
    {
    	int retLockedStatus = LOCKED_UNDETERMINED;
    	
    	// This lookup is outside the try, so a failure here reaches the caller's catch and becomes
    	// that item's failure entry.
    	VWUserInfo userInfo = session.fetchCurrentUserInfo();
        
		String logonUser = userInfo.getNamePx().getParticipantName();
		
		// Without a logon name the lock holder cannot be compared, so the method returns
		// LOCKED_UNDETERMINED before it queries the lock at all.
		if (logonUser == null)
		{
			return retLockedStatus;
		}
    	
		try
		{
	    	int lockedStatus = wob.fetchLockedStatus();
	    	if (lockedStatus == 2)
	    	{
	    		retLockedStatus = LOCKED_BY_SYSTEM;
	    	}
	    	else if (lockedStatus == 0)
	    	{
	    		retLockedStatus = LOCKED_BY_NONE;
	    	}
	    	else
	    	{
		        // Find out which user holds the lock.
	            VWParticipant lockedUser = wob.getLockedUserPx();
	            
		        if (lockedUser != null)
		        {
		        	if (compareUsers(session, lockedUser.getParticipantName(), logonUser) == true)
		        	{
		        		// locked by OURself
		        		retLockedStatus = LOCKED_BY_CURRENT_USER;
		        	}
		        	else
		        	{
		        		// locked by others
		        		retLockedStatus = LOCKED_BY_OTHERS;
		        	}
		        }
	    	}
		}
		catch (Exception ex)
		{
			// Failures while reading the lock are logged rather than thrown. Callers then treat
			// the item as not locked by this user.
			VWDebug.logException(ex);
    		retLockedStatus = LOCKED_UNDETERMINED;
		}
		
		return retLockedStatus;
    }    
    
    private boolean isWflGroupInWOB(VWWorkObject wob, String wfgName)
    {
        try
        {
            // wflGroups will contain all Workflow Group fields in
            // the workobject.
    		VWDataField [] wflGroups = wob.getDataFields(64, 1);
            
            for (int i = 0; i < wflGroups.length; i ++)
            {
            	String fieldName = wflGroups[i].getName();
            	// The field name must match exactly, case included. Any error while reading the
            	// fields is logged and reported as not found.
            	if (fieldName.compareTo(wfgName) == 0)
            	{
            		return true;
            	}
            }
        }
        catch (Exception ex)
	    {
    		VWDebug.logException(ex);
	    }
        
        return false;
    }
}
