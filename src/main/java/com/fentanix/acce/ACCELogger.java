/*
 * Static pass-throughs that forward each call, with its arguments unchanged, to the same-named
 * method of the serviceability Logger, so the plug-in's classes log entry, exit, errors, warnings,
 * info and debug through one place.
 */
package com.fentanix.acce;

import com.ibm.ecm.serviceability.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

public final class ACCELogger {
	 
     public static void logEntry (Object object, String sub_method, HttpSession session)
     {
    	 Logger.logEntry(object, sub_method, session);
     }
     public static void logEntry (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logEntry(object, sub_method, session,msg);
     }
     
     public static void logExit (Object object, String sub_method, HttpSession session)
     {
    	 Logger.logExit(object, sub_method, session);
     }
     public static void logExit (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logExit(object, sub_method, session,msg);
     }
     
     /**
      * Session-based error overload; the other two logError overloads identify the context by a
      * folder string or by the servlet request instead of the session.
      */
     public static void logError (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logError(object, sub_method, session,msg);
     }
     
     public static void logError (Object object, String methodName, String folder, Throwable throwable)
     {
        Logger.logError(object, methodName, folder, throwable);
     }
     /**
      * Takes the servlet request and the Throwable itself; AccePluginService uses this form when
      * execute or its privileged action fails, passing the exception message as msg.
      */
     public static void logError (Object object, String sub_method, ServletRequest req, String msg, Throwable t)
     {
    	 Logger.logError(object, sub_method, req,msg, t);
     }
     public static void logWarning (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logWarning(object, sub_method, session,msg);
     }
     /**
      * Warning counterpart of the folder-and-Throwable logError overload, so a warning can carry
      * its exception too.
      */
     public static void logWarning (Object object, String methodName, String folder, Throwable throwable)
     {
        
        Logger.logWarning(object, methodName, folder, throwable);
     }
     public static void logInfo (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logInfo(object, sub_method, session,msg);
     }
     public static void logDebug (Object object, String sub_method, HttpSession session, String msg)
     {
    	 Logger.logDebug(object, sub_method, session,msg);
     }
     
}
