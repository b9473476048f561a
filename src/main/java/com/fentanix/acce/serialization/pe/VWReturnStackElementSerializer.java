/*
 * Builds a JSON object for one return stack element: error text and number, map id and name, and
 * step id and name. Each value goes through the serialization context wrapped with its name and
 * type tag, and the context fills the object that is returned; fromJson returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWReturnStackElement;

public class VWReturnStackElementSerializer implements Serializer {
	/**
	 * Stateless shared instance, reused for every element.
	 */
	public static final VWReturnStackElementSerializer instance = new VWReturnStackElementSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWReturnStackElement returnStackElement = (VWReturnStackElement) object;
		JSONObject jReturnStackElementObj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("ErrorText", PEPropertyWrapper.TYPE_STRING, 
				returnStackElement.getErrorMessageText(), jReturnStackElementObj);
		context.serialize(prop);
		// ErrorNumber is tagged as a string, unlike MapId and StepId, so its JSON form follows the
		// context's string handling.
		prop = new PEPropertyWrapper("ErrorNumber", PEPropertyWrapper.TYPE_STRING, 
				returnStackElement.getErrorNumber(), jReturnStackElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("MapId", PEPropertyWrapper.TYPE_INT, 
				returnStackElement.getMapId(), jReturnStackElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("MapName", PEPropertyWrapper.TYPE_STRING, 
				returnStackElement.getMapName(), jReturnStackElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("StepId", PEPropertyWrapper.TYPE_INT, 
				returnStackElement.getStepId(), jReturnStackElementObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("StepName", PEPropertyWrapper.TYPE_STRING, 
				returnStackElement.getStepName(), jReturnStackElementObj);
		context.serialize(prop);
		return jReturnStackElementObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
