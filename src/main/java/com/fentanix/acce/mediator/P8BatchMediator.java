/*
 * Handles batch requests from the client by dispatching on the request's "request" type to a batch
 * update or a batch script run, and writes a JSON reply. Updates rebuild each engine object from
 * its JSON, apply any action properties from a multipart upload, and save through UpdatingBatch.
 * They save either all items in one batch or each item in its own batch with success and failure
 * counts. Script runs start a slave thread and a monitor thread. The slave calls the script's
 * OnCustomProcess function on each object and posts status messages to a session channel; the
 * monitor enforces the time limit. The HTTP reply returns at once with the channel name.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.common.MsgChannel;
import com.fentanix.acce.script.JavaScriptEngine;
import com.fentanix.acce.serialization.P8PropertyCallContext;
import com.fentanix.acce.serialization.P8PropertySerializationContext;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.api.core.ObjectReference;
import com.fentanix.api.core.UpdatingBatch;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ErrorStack;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.UserContext;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadFactory;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.mozilla.javascript.Context;

/**
 * Mediator class for mediating batch requests to/from the os.
 *
 */
public class P8BatchMediator extends P8InstanceMediator
{
    public P8BatchMediator( PluginServiceCallbacks callbacks,
            JSONObject request, HttpServletResponse response )
    {
        super( callbacks, request, response );
    }

    /**
     * Reads the service type from the "request" field and runs the matching operation. A type that
     * matches none of the three cases writes no response.
     */
    public void execute() throws IOException, ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException
    {
        String type = (String) request.get( "request" );
        AcceConstant.AcceServiceType serviceType = AcceConstant.AcceServiceType
                .fromString( type );
        switch ( serviceType )
        {
            case BATCH_UPDATES:
                executeUpdates();
                break;
            case BATCH_RETRIEVALS:
                executeRetrievals();
                break;
            case BATCH_SCRIPT:
            {
                // A disabled script request fails with a RuntimeException rather than a JSON error
                // reply.
                if ( !runScriptDisabled() )
                    executeScript();
                else
                    throw new RuntimeException( "Batch script is disabled." );
            }
                break;
        }
    }

    /**
     * Returns true only when the system property equals "true" in any letter case; an unset
     * property or any other value leaves scripts enabled.
     */
    private boolean runScriptDisabled()
    {
        String bpmRS = System.getProperty( "com.ibm.bpm.acce.disableRS" );
        if ( bpmRS != null && bpmRS.equalsIgnoreCase( "true" ) )
            return true;
        else
            return false;
    }

    private void executeRetrievals()
    {
        throw new RuntimeException( "not implemented yet" );
    }

    /**
     * Expects a "data" array of items, each holding an "object" JSON plus optional
     * "pendingActions" and "dirtyProps", and on multipart requests "actionProperties". The boolean
     * "transactional" must be present, since it is unboxed outside any try block. "refreshMode"
     * chooses REFRESH or NO_REFRESH for every batch built here.
     */
    private void executeUpdates() throws ClassNotFoundException, IOException
    {
        Boolean refreshMode = (Boolean) request.get( "refreshMode" );
        Boolean transactional = (Boolean) request.get( "transactional" );

        JSONArray batchItems = (JSONArray) request.get( "data" );
        Iterator itemIterator = batchItems.iterator();
        Domain domain = getDomain();
        int successNum = 0;
        int failNum = 0;

        Map fileMap = null;
        if ( isMultipartRequest() )
        {
            ActionForm form = (ActionForm) getHttpServletRequest().getAttribute(
                    "com.ibm.ecm.struts.actions.FileUploadActionForm" );
            if ( form != null && form.getMultipartRequestHandler() != null )
                fileMap = form.getMultipartRequestHandler().getFileElements();
        }

        // for transactional updates, it makes sence to return an JSONArray of all
        // the err message
        if ( transactional )
        {
            // In this mode the whole loop shares one try, so the first failing item stops the loop
            // before updateBatch is reached, and errorData then holds a single message.
            JSONArray exceptions = new JSONArray();
            try
            {
                UpdatingBatch updatingBatch = UpdatingBatch
                        .createUpdatingBatchInstance( domain,
                                refreshMode
                                        .booleanValue() ? RefreshMode.REFRESH
                                        : RefreshMode.NO_REFRESH );
                while ( itemIterator.hasNext() )
                {
                    JSONObject item = (JSONObject) itemIterator.next();
                    OrderedJSONObject engineObjectJson = (OrderedJSONObject) item
                            .get( "object" );
                    JSONArray pendingActions = (JSONArray) item
                            .get( "pendingActions" );
                    JSONArray dirtyProps = (JSONArray) item.get( "dirtyProps" );
                    // getEngineObjectFromJson turns the item's object JSON, its pending actions
                    // and its dirty property list into the object to save.
                    IndependentlyPersistableObject ipo = getEngineObjectFromJson(
                            engineObjectJson, pendingActions, dirtyProps );
                    // execute attached custom actions found in the "actionProperties" if this is a multi part request
                    if ( isMultipartRequest() )
                    {
                        JSONArray actionProps = (JSONArray) item
                                .get( "actionProperties" );
                        if ( actionProps != null )
                        {
                            Iterator it = actionProps.iterator();
                            while ( it.hasNext() )
                            {
                                JSONObject actionProp = (JSONObject) it.next();
                                // Each action property is serialized against the current object
                                // through a fresh context, and the result replaces ipo. Later
                                // action properties and the batch therefore see the object
                                // returned by the previous one.
                                P8PropertySerializationContext context = new P8PropertySerializationContext();
                                context.setCallContext( new P8PropertyCallContext( this, ipo ) );
                                ipo = (IndependentlyPersistableObject) context.serialize( actionProp );
                            }
                        }
                    }
                    // Items are only queued here; all of them are sent together by the single
                    // updateBatch call after the loop.
                    updatingBatch.add( ipo, null );
                }
                updatingBatch.updateBatch();
            }
            catch ( Exception e )
            {
                String err = e.getMessage();
                exceptions.add( err );
            }
            // The reply carries either hasError with errorData, or data set to "success"; this
            // mode gives no per-item counts.
            if ( !exceptions.isEmpty() )
            {
                JSONObject jobj = new JSONObject();
                jobj.put( "hasError", true );
                jobj.put( "errorData", exceptions );
                returnResponse( jobj );
            }
            else
            {
                //return success!
                JSONObject ret = new JSONObject();
                ret.put( "data", "success" );
                returnResponse( ret );
            }
        }
        else // for non transactional batch process, we return the array in JSONObject, with numSuccess and numFailed property
        {
            JSONArray exceptions = new JSONArray();
            // Each item gets its own UpdatingBatch inside its own try, so a failure is recorded
            // and the loop moves on to the next item. Example: three items where the second throws
            // give numSuccess 2, numFailed 1 and one message in errorData.
            while ( itemIterator.hasNext() )
            {
                try
                {
                    UpdatingBatch updatingBatch = UpdatingBatch
                            .createUpdatingBatchInstance( domain,
                                    refreshMode
                                            .booleanValue() ? RefreshMode.REFRESH
                                            : RefreshMode.NO_REFRESH );
                    // Because next() is inside the try, an item that is not a JSON object, or
                    // whose "object" is not an OrderedJSONObject, counts as a failure instead of
                    // ending the request.
                    JSONObject item = (JSONObject) itemIterator.next();
                    OrderedJSONObject engineObjectJson = (OrderedJSONObject) item
                            .get( "object" );
                    JSONArray pendingActions = (JSONArray) item
                            .get( "pendingActions" );
                    JSONArray dirtyProps = (JSONArray) item.get( "dirtyProps" );
                    IndependentlyPersistableObject ipo = getEngineObjectFromJson(
                            engineObjectJson, pendingActions, dirtyProps );
                    // execute attached custom actions found in the "actionProperties" if this is a multi part request
                    if ( isMultipartRequest() )
                    {
                        JSONArray actionProps = (JSONArray) item
                                .get( "actionProperties" );
                        if ( actionProps != null )
                        {
                            Iterator it = actionProps.iterator();
                            while ( it.hasNext() )
                            {
                                JSONObject actionProp = (JSONObject) it.next();
                                P8PropertySerializationContext context = new P8PropertySerializationContext();
                                context.setCallContext( new P8PropertyCallContext( this, ipo ) );
                                ipo = (IndependentlyPersistableObject) context.serialize( actionProp );
                            }
                        }
                    }
                    updatingBatch.add( ipo, null );
                    updatingBatch.updateBatch();
                    // successNum counts only items whose updateBatch call returned without an
                    // exception.
                    successNum++;
                }
                catch ( Exception e )
                {
                    // The message is added even when the exception has none, so errorData holds
                    // one entry per failed item and its size matches failNum.
                    String err = e.getMessage();
                    exceptions.add( err );
                    failNum++;
                }
            }
            if ( !exceptions.isEmpty() )
            {
                //should error count only when there is error.
                JSONObject jobj = new JSONObject();
                jobj.put( "hasError", true );
                jobj.put( "errorData", exceptions );
                jobj.put( "numSuccess", successNum );
                jobj.put( "numFailed", failNum );
                returnResponse( jobj );
            }
            else
            {
                //return success!
                JSONObject ret = new JSONObject();
                ret.put( "data", "success" );
                ret.put( "numSuccess", successNum );
                ret.put( "numFailed", failNum );
                returnResponse( ret );
            }
        }

        return;
    }

    /**
     * Requires "data", "scriptText", "scriptType" and "timeout", the last given in minutes as a
     * string; "channelName" and "continuation" are optional. Validation failures throw a
     * RuntimeException before any thread starts.
     */
    private void executeScript() throws IOException, ClassNotFoundException
    {
        final HttpSession session = this.getSession();
        final JSONArray batchItems = (JSONArray) request.get( "data" );
        final String scriptText = (String) request.get( "scriptText" );
        final String scriptType = (String) request.get( "scriptType" );
        final String timeoutValue = (String) request.get( "timeout" );
        String channelName = (String) request.get( "channelName" );
        final String continuation = (String) request.get( "continuation" );

        if ( timeoutValue == null )
            throw new RuntimeException( "Time Limit must be specified." );

        try
        {
            // This parse only validates the value, so a bad number becomes a message that names
            // the input; the value is parsed again below for use.
            Integer.parseInt( timeoutValue );
        }
        catch ( NumberFormatException e )
        {
            throw new RuntimeException( "Invalid number format for " + timeoutValue );
        }

        final int timeout = Integer.parseInt( timeoutValue );
        // The largest allowed value, 1440, becomes 86,400,000 ms in the monitor's check, which
        // still fits in an int. Zero or negative values pass here and make the monitor stop the
        // script at its first wake-up.
        if ( timeout > 1440 ) // Max number of minutes in a day
            throw new RuntimeException( "script execution longer than 24 hours is not supported" );
        if ( !scriptType.equalsIgnoreCase( "Jscript" ) )
            throw new RuntimeException( "script type other than Jscript is not supported" );
        // An empty script returns success at once, without creating a channel or starting threads.
        if ( scriptText.equalsIgnoreCase( "" ) )
        {
            ACCELogger.logInfo( this, "executeScript", session, "no script to execute" );
            JSONObject ret = new JSONObject();
            ret.put( "data", "success" );
            ret.serialize( response.getWriter() );
            return;
        }

        // Builds a timestamp that uses underscores only, so it can be appended to a generated
        // channel name.
        DateFormat df = new SimpleDateFormat( "MM_dd_yyyy_HH_mm_ss" );
        Date today = Calendar.getInstance().getTime();
        String runDate = df.format( today );

        // using the channel for this operation
        if ( channelName == null )
        {
            // A generated name is scriptOperation_, then a random UUID, an underscore and the
            // timestamp, which keeps names distinct between runs.
            channelName = "scriptOperation_" + UUID.randomUUID() + "_" + runDate;
        }

        //createing new channel
        final MsgChannel channel = MsgChannel.getChannel( session, channelName );

        // One engine instance serves the whole run and is used only by the slave thread.
        final JavaScriptEngine engine = new JavaScriptEngine();

        // Looks up a container thread factory under this JNDI name and falls back to the second
        // name. threadFactory stays null if both lookups fail.
        String jndi = "CPE/ManagedThreadFactory";
        ThreadFactory threadFactory = null;

        try
        {
            threadFactory = (ThreadFactory) new InitialContext()
                    .lookup( jndi );
        }
        catch ( Exception e )
        {
            try
            {
                jndi = "CPE/CEScheduledPool";
                threadFactory = (ThreadFactory) new InitialContext()
                        .lookup( jndi );
            }
            catch ( Exception e2 )
            {
            }
        }
        // Picks a group name from the current time. The loop makes a new group with a fresh name
        // for as long as the group reports active threads.
        String threadGroupName = "mythreadgroup" + System.currentTimeMillis();

        ThreadGroup tgroup = new ThreadGroup( threadGroupName );

        while ( tgroup.activeCount() != 0 )
        {
            threadGroupName = "mythreadgroup" + System.currentTimeMillis();
            tgroup = new ThreadGroup( threadGroupName );
        }
        // without a managed thread factory the script threads run in the group that terminateBatch stops
        if ( threadFactory == null )
        {
            final ThreadGroup group = tgroup;
            threadFactory = new ThreadFactory()
            {
                public Thread newThread( Runnable r )
                {
                    return new Thread( group, r );
                }
            };
        }

        // The JAAS subject is read from the session here, on the request thread, so the slave can
        // later run its work as this subject through UserContext.doAs.
        final Subject subject = (Subject) getHttpServletRequest()
                .getSession().getAttribute( "jaassubject" );

        // The slave walks the batch items one by one and posts a JSON status message for each
        // processed object to the channel. It ends with an ALL_DONE or ABORT message.
        Runnable slaveTarget = new Runnable()
        {
            public void run()
            {
                PrivilegedExceptionAction privilegedAction = new PrivilegedExceptionAction()
                {
                    public Object run() throws IOException
                    {
                        execute();
                        return new Object();
                    }
                };
                try
                {
                    // Failures thrown out of doAs are only logged; the client learns the outcome
                    // from the channel messages.
                    UserContext.doAs( subject, privilegedAction );
                }
                catch ( Exception e )
                {
                    ACCELogger.logError( this, "doPrivileged",
                            getHttpServletRequest(), e.getMessage(), e );
                }
            }

            public void execute()
            {
                ACCELogger.logEntry( this, "Script execute Thread run()", session, "Executing..." );

                /*
                 *  catches the exceptions
                 */
                try
                {
                    // An interrupt from the monitor is checked before each item, outside the
                    // per-item try. It therefore escapes to the outer catch and ends the whole run
                    // with an ABORT message, not a FAIL message for one object.
                    Iterator it = batchItems.iterator();

                    while ( it.hasNext() )
                    {
                        IndependentlyPersistableObject ipo = null;
                        /*
                        * this will get interrupted exception too
                        */
                        if ( Thread.currentThread().isInterrupted() )
                            throw new InterruptedException( "Interrupted" );
                        try
                        {
                            List params = new ArrayList();

                            JSONObject item = (JSONObject) it.next();
                            OrderedJSONObject engineObjectJson = (OrderedJSONObject) item
                                    .get( "object" );
                            // Scripts get the object without pending actions or dirty properties.
                            // OnCustomProcess is called with three arguments in order: the object,
                            // the channel and the domain.
                            ipo = getEngineObjectFromJson( engineObjectJson, null, null );
                            params.add( ipo );
                            params.add( channel );
                            params.add( getDomain() );
                            Object ret = engine.execute( scriptText,
                                    "OnCustomProcess", params );
                            // Context.toString converts the script function's return value to its
                            // JavaScript string form for logging.
                            String output = Context.toString( ret );
                            if ( output != "undefined" )
                            {
                                ACCELogger.logInfo( this, "\nScript Excuting Thread run()", session,
                                        "Finished calling OnCustomProcess on object "
                                                + ipo.getObjectReference()
                                                        .toString() + " result:\n" + output );
                            }
                            // A success message carries the status plus the object id, class id
                            // and object store identity, so the client can tell which object
                            // finished.
                            JSONObject msg = new JSONObject();
                            msg.put( "status", AcceConstant.ScriptExitStatus.Exit_SUCESS.getValue() );
                            ObjectReference ref = ipo.getObjectReference();
                            msg.put( "objectId", ref.getObjectIdentity() );
                            msg.put( "classId", ref.getClassIdentity() );
                            msg.put( "objectstore", ref.getObjectStoreIdentity() );
                            channel.putMessage( msg.serialize() ); // let client see we have done processing this one
                            ACCELogger.logDebug( this, "Script Excuting Thread run()", session,
                                    "Finished calling OnCustomProcess on object "
                                            + ipo.getObjectReference()
                                                    .toString() );
                        }
                        /*
                         * catch the exceptions for each object
                         */
                        catch ( Exception e )
                        {
                            // A failure on one object is reported and the loop continues with the
                            // next item. ipo stays null when the item could not be built, so the
                            // log then shows null.
                            ACCELogger.logDebug( this, "Script Excuting Thread run()", session, "falied due to exception "
                                    + ( ipo == null ? null : ipo.getObjectReference() ) );
                            e.printStackTrace();
                            JSONObject msg = new JSONObject();
                            msg.put( "status", AcceConstant.ScriptExitStatus.Exit_FAIL.getValue() );
                            // an object that could not be built from its JSON has no reference to report
                            if ( ipo != null )
                            {
                                ObjectReference ref = ipo.getObjectReference();
                                msg.put( "objectId", ref.getObjectIdentity() );
                                msg.put( "classId", ref.getClassIdentity() );
                                msg.put( "objectstore", ref.getObjectStoreIdentity() );
                            }
                            // nicerException adds the error text and, for engine exceptions, an
                            // error code to the failure message.
                            nicerException( msg, e );
                            channel.putMessage( msg.serialize() ); // let client see we have done processing this one
                        }
                    } // while ( it.hasNext() ) 
                    // This message is sent only when every item was visited without an interrupt
                    // and without an error outside the per-object handler.
                    JSONObject msg = new JSONObject();
                    msg.put( "status", AcceConstant.ScriptExitStatus.Exit_ALL_DONE.getValue() );
                    channel.putMessage( msg.serialize() ); // let client see we are done.
                }
                /*
                *  catch interrupted exceptions and all other unknonwn exceptions
                */
                catch ( Exception e )
                {
                    ACCELogger.logInfo( this, "Script Thread run()", session, " Aborting the process due to time out or unexpected exception happens" );
                    JSONObject ret = new JSONObject();
                    ret.put( "status", AcceConstant.ScriptExitStatus.Exit_ABORT.getValue() );
                    // Only an interrupt produces the time-limit text, built from the timeout in
                    // minutes; any other escaped exception reports its own message.
                    if ( e instanceof InterruptedException )
                        ret.put( "errorData", " Script execution exceeds time limit : " + timeout + " Minute(s)" );
                    else
                        ret.put( "errorData", " Unexpected exception : " + e.getMessage() );
                    try
                    {
                        channel.putMessage( ret.serialize() );
                    }
                    catch ( IOException e2 )
                    {
                        ACCELogger.logDebug( this, "Script Thread run()", session, " Error serialize the aborting message to channel" );
                    }
                }
                finally
                {
                    // Thread.interrupted clears the interrupt flag, so the sleep below does not
                    // throw at once; the second call in the log therefore reports false.
                    if ( Thread.interrupted() )
                    {
                        ACCELogger.logDebug( this, "Script Threa final block ", session, " thread is in interrupted state" );
                        ACCELogger.logDebug( this, "Script Threa final block ", session, " thread now is interrupted: " + Thread.interrupted() );
                    }
                    ACCELogger.logDebug( this, "Script Thread run()", session, "destroying channel" );
                    try
                    {
                        ACCELogger.logDebug( this, "Script Thread run()", session, "try to wait a while before destroy chnnel" );
                        // Keeps the channel and its queued messages alive for five minutes after
                        // the run ends; the monitor's six-minute join covers this wait.
                        Thread.currentThread().sleep( 5 * 60 * 1000 ); // wait 5 minutes                     
                    }
                    catch ( InterruptedException e )
                    {
                        ACCELogger.logInfo( this, "Finally Script Thread run() get interrupted.", session, e.getMessage() );
                    }
                    // keep the channel when the client asks for continuation
                    if ( continuation == null || "false".equals( continuation ) )
                        channel.destroy();
                    ACCELogger.logDebug( this, "Script Thread run()", session, "channel destroyed" );
                }

                ACCELogger.logExit(this,"Script Thread run()", session, "finished");
            } // execute()
        };

        // The slave and the master come from the same factory, so with the fallback factory both
        // run in tgroup.
        final Thread slave = threadFactory.newThread( slaveTarget );

        // The monitor wakes each minute and ends once the slave has exited; otherwise it compares
        // the elapsed time with the limit. Example: with timeout 30 the limit is 1,800,000 ms, so
        // the interrupt comes at the first wake-up after thirty minutes have passed, around the
        // thirtieth or thirty-first.
        Runnable masterTarget = new Runnable()
        {
            public void run()
            {
                ACCELogger.logEntry( this, "Script Monitor Thread run()", session,
                        "Monitor thread for script excution started running..." );

                // t1 is taken when the monitor starts, just after the slave starts, so the limit
                // is measured from roughly the start of the script.
                long t1 = System.currentTimeMillis();
                while ( true )
                {
                    try
                    {
                        Thread.currentThread().sleep( 60 * 1000 ); // wake up every 1 minute

                        ACCELogger.logDebug( this, "MonitorThread run()", session, "wakeup to check if slave thread status" );

                        if ( slave.isAlive() == false )
                        {
                            ACCELogger.logDebug( this, "MonitorThread run()", session, "Slave thread already exits, I am exsiting too." );
                            break;
                        }
                        long t2 = System.currentTimeMillis();
                        if ( ( t2 - t1 ) > ( timeout * 60 * 1000 ) )
                        {
                            ACCELogger.logDebug( this, "MonitorThread run()", session, "slave thread runs for long time, time to kill it." );
                            /*
                            *  Try to interrupt the task if it is still running
                            */
                            if ( slave.isAlive() )
                            {   // this is going to wake up the slave thread
                                // put the InterruptedException message into channel
                                slave.interrupt();

                                /*
                                * wait for the slave thread to gracefully exit
                                */
                                slave.join( 6 * 60 * 1000 ); // waiting for 6 minutes, past the 5 minutes the slave keeps its channel
                            }
                            // If the slave is still alive after the join, Thread.stop forces it to
                            // end; either way the monitor then leaves the loop.
                            if ( slave.isAlive() )
                            {
                                // if not able to shutdown, then stop it.
                                ACCELogger.logDebug( this, "MonitorThread run()", session, "Not able to gracefully shutdown slave script execution thread, calling stop()" );
                                slave.stop();
                            }
                            ACCELogger.logDebug( this, "MonitorThread run()", session, "After calling stop(), slave thread live status is " + slave.isAlive() );
                            break;
                        }
                    }
                    catch ( InterruptedException e )
                    {
                        // An interrupt of the monitor is only logged and the loop goes on, so the
                        // monitor keeps watching the slave.
                        ACCELogger.logDebug( this, "MonitorThread run()", session, " Monitor Thread get interrupted." );
                    }
                } // while

                ACCELogger.logExit(this,"Script Master Thread run()", session, "master thread for script executing exited");
            } // run()
        };
        final Thread master = threadFactory.newThread( masterTarget );

        //*************Main thread starts here*********************
        slave.start();
        // Both threads are started before replying, and this method waits for neither of them.
        master.start();

        // start returning JSON obj immediatiely
        JSONObject info = new JSONObject();
        // The reply carries the thread group name and the channel name; script results arrive only
        // as messages posted on that channel.
        info.put( "ThreadGroup", threadGroupName );
        info.put( "ChannelName", channelName );

        JSONObject ret = new JSONObject();
        ret.put( "data", info );

        ret.serialize( response.getWriter() );
    }

    /**
     * Adds the exception message as errorData. For engine exceptions it also adds errorCode, taken
     * as the error id from the exception code of the error stack. Other exceptions get no
     * errorCode.
     */
    private static void nicerException( JSONObject msg, Exception e )
    {
        msg.put( "errorData", e.getMessage() );
        String errorId = null;
        if ( e instanceof EngineRuntimeException )
        {
            EngineRuntimeException ere = (EngineRuntimeException) e;
            ErrorStack es = ere.getAsErrorStack();
            ExceptionCode ec = es.getExceptionCode();
            errorId = ec.getErrorId();
        }

        if ( errorId != null )
        {
            msg.put( "errorCode", errorId );
        }
    }

}
