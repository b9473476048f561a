package com.fentanix.acce.script;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JavaScriptEngine
{
	public JavaScriptEngine() {
		
	}
	
	/**
	 * Execute the JavaScript function by specifying the parameters with a list.
	 * @param scriptText, Javascript text block
	 * @param scriptMethod, the method used for execute
	 * @param parameters, parameter list
	 * @return the script message, which is the result.
	 */
	public Object execute(String scriptText, String scriptMethod, List parameters )
	{
		// An empty or null parameter list is rejected before a Rhino context is entered, so no
		// Context.exit is needed on this path.
		if( parameters == null || parameters.size() == 0 )
			throw new EngineRuntimeException(ExceptionCode.E_BAD_PARAMETER, new Object[]{"script function parameters","null or empty"});
        
		// Every Context.enter must be paired with Context.exit on the same thread; the finally
		// block below guarantees that even when the script throws.
		Context context = Context.enter();
		Object obj = null;
		
    	try
        {
        	context.setGeneratingDebug(true);
        	// Level -1 runs the script in interpreted mode instead of compiling it to bytecode.
        	context.setOptimizationLevel(-1);
        	context.setGeneratingSource(false);

        	// Initialize standard objects
        	Scriptable scope = new ImporterTopLevel(context);

        	// Evaluating the script text defines its top-level functions in scope; they must exist
        	// before they can be looked up by name.
        	context.evaluateString(scope, scriptText,"", 1, null);
        	// Anything other than a Function under this name, including an undefined name or a
        	// plain variable, is reported as SCRIPT_NO_SUCH_METHOD.
        	Object funObj = scope.get( scriptMethod, scope );
            if (!(funObj instanceof Function)) 
            {
                throw new EngineRuntimeException( ExceptionCode.SCRIPT_NO_SUCH_METHOD, new Object[]{scriptMethod} );
            } 
            else 
            {
            	// Call the function with params and keep its return value
            	Object[] params = new Object[parameters.size()];
            	Iterator iter = parameters.iterator();
            	int idx = 0;
            	while( iter.hasNext() )
            	{
            		params[idx] = iter.next();
            		idx++;
            	}
            	
            	// The scope serves as both the function's parent scope and its this object.
            	obj = ScriptRuntime.call(context, funObj, scope, params, scope);
            }
        } 
    	catch( JavaScriptException e )
    	{
    		//an exception from the JavaScript code
    		throw new EngineRuntimeException( e, ExceptionCode.SCRIPT_ERROR, null );
    	}
    	catch (EvaluatorException ee)
    	{
    		throw new EngineRuntimeException( ee, ExceptionCode.SCRIPT_ERROR, null );
        }
    	finally
        {
           Context.exit();
        }
    	return obj;
	}
	
	/**
	 * validate the JavaScript method name is valid, and can be called.
	 * @param scriptText
	 * @param scriptMethods
	 */
	public void verify(String scriptText, String scriptMethods[] )
	{
		// Same setup as execute, but only checks that each named method exists; no function is
		// called.
		Context context = Context.enter();
		try
        {
        	context.setGeneratingDebug(true);
        	context.setOptimizationLevel(-1);
        	context.setGeneratingSource(false);

        	// Initialize standard objects
        	Scriptable scope = new ImporterTopLevel(context);

        	context.evaluateString(scope, scriptText,"", 1, null); 
        	
        	// Stops at the first missing name, so only that name appears in the exception.
        	for( int i=0; i<scriptMethods.length; i++ )
        	{
        		Object funObj = scope.get( scriptMethods[i], scope );
        		if (!(funObj instanceof Function)) 
        			throw new EngineRuntimeException( ExceptionCode.SCRIPT_NO_SUCH_METHOD, new Object[]{scriptMethods[i]} );
        	}
        } 
    	catch( JavaScriptException e )
    	{
    		//an exception from the JavaScript code
    		throw new EngineRuntimeException( e, ExceptionCode.SCRIPT_ERROR, null );
    	}
    	catch (EvaluatorException ee) 
    	{
    		throw new EngineRuntimeException( ee, ExceptionCode.SCRIPT_ERROR, null );
        }
    	finally
        {
           Context.exit();
        }
	}
}
