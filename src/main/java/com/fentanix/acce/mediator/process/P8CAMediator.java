package com.fentanix.acce.mediator.process;

import com.fentanix.acce.mediator.P8BaseMediator;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONObject;

import javax.servlet.http.HttpServletResponse;

/**
 * Mediator for the caMediator request; it handles no operation and answers as an unhandled request.
 */
public class P8CAMediator extends P8BaseMediator
{
    public P8CAMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response)
    {
        super(callbacks, request, response);
    }

    public void execute() throws Exception
    {
        throw new EngineRuntimeException(ExceptionCode.E_UNEXPECTED);
    }
}
