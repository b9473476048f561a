package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.CallContext;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * JSON Serialization context.  
 */
public class PEJSONSerializationContext implements SerializationContext {

	private VWSession session;
	/**
	 * Segments joined in order form the path; it starts with "/" and grows and shrinks with each
	 * nested serialize or deserialize.
	 */
	private List path; // "current" path string within the object hierarchy
	private Stack<CallContext> callctxs; // Stack of call contexts
	private List pendingDeletes; //ArrayList of pending delete actions

	public PEJSONSerializationContext (){
		path = new ArrayList();
		path.add("/");
		callctxs = new Stack<CallContext>();
		pendingDeletes = new ArrayList();
	}

	public List getPendingDeletes() {
		return pendingDeletes;
	}

	/**
	 * Segments are concatenated without separators.
	 */
	public String getPath (){
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<path.size(); i++){
			sb.append((String)path.get(i));
		}
		return sb.toString();
	}

	public void addPath (String pname){
		path.add(pname);
	}

	public void popPath(){
		// Throws if the list is empty; every addPath must be matched by exactly one popPath.
		path.remove(path.size()-1);
	}

	public void setSession (VWSession session){
		this.session = session;
	}

	public VWSession getSession (){
		return session;
	}

	public Object serialize (Object obj){
		if( obj == null ){ 
			ACCELogger.logWarning(this, "serialize()", "null object", null);
			return null; 
		}
		// The serializer is looked up by the object's runtime type.
		Serializer se = PESerializerRegistry.getSerializer(obj);
		addPath(obj.getClass().getName());
		Object j = se.toJson(this, obj);
		popPath();

		// JSON objects are wrapped with the class name so deserialize can find the serializer
		// again through classId.
		if (j instanceof JSONObject){
			JSONObject ret = new JSONObject();
			ret.put("classId", obj.getClass().getName());
			ret.put("properties", j);
			return ret;
		}else{
			return j;
		}
	}

	/**
	 * Recursively de-serialize the object hierarchy
	 */
	public Object deserialize (Object obj){

		if( obj == null ){ 
			ACCELogger.logWarning(this, "deserialize()", "null object", null);
			return null; 
		}
		Serializer se = null;
		Object ret = null;
		// JSON input picks its serializer from classId; other objects pick it by their own type.
		if (obj instanceof JSONObject){
			String classId = (String) ((JSONObject)obj).get("classId");
			se = PESerializerRegistry.getSerializer(classId);
			addPath(obj.getClass().getName());
			ret = se.fromJson(this, obj);
		}else if (obj instanceof PEPropertyWrapper){
			se = PESerializerRegistry.getSerializer(obj);
			addPath(obj.getClass().getName());
			// A property wrapper pushes its own call context so nested serializers can reach its
			// parent; it is popped right after fromJson.
			setCallContext(new PEPropertyCallContext((PEPropertyWrapper)obj));
			ret = se.fromJson(this, obj);
			popCallContext();
		}else{
			se = PESerializerRegistry.getSerializer(obj);
			addPath(obj.getClass().getName());
			ret = se.fromJson(this, obj);
		}
		// If fromJson throws, the path and call context are not popped and stay out of step.
		popPath();
		return ret;
	}

	public void setCallContext (CallContext obj){
		callctxs.push(obj);
	}

	public CallContext getCallContext (){
		// Throws EmptyStackException when no call context has been pushed.
		return callctxs.peek();
	}

	public CallContext popCallContext (){
		return callctxs.pop();
	}

	/**
	 * Convenience method for Serializers to get access to the parent object of the one 
	 * that is currently being serialized (deserialized) within the call hierarchy context.
	 */
	public Object getParent(){
		return getParent(1);
	}
	
	/**
	 * Used by Serializers to obtain the level-th parent object for any object being currently
	 * serialized (deserialized) within the same call hierarchy context. Example getParent(3)
	 * will obtain the grandparent object's parent.
	 * @param level
	 * @return the parent or null if not found
	 */
	public Object getParent(int level){
		// Level 1 is the top of the stack; levels outside 1 to the stack size throw instead of
		// returning null.
		if (level<1 || level > callctxs.size()){
			throw new RuntimeException("invalid argument in getParent call");
		}
		int index = callctxs.size() - level;
		if (index >=0 && index < callctxs.size()){
			// Every call context on the stack must be a PEPropertyCallContext, or this cast fails.
			PEPropertyCallContext parentContext = (PEPropertyCallContext)(callctxs.get(index));
			return parentContext.getParent();
		}else{
			//no parent
			return null;
		}

	}

}
