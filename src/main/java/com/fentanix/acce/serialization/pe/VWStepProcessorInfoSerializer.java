/*
 * Builds the JSON of a step processor from seven of its properties, each wrapped as a typed
 * PEPropertyWrapper and written into the same object by the context. The step processor definition
 * serializer reuses this method for its output. fromJson always answers null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWStepProcessorInfo;

/**
 * Writes a step processor: the application that opens work items of a kind of step, with its type,
 * window size and locations. Reading back is not supported.
 */
public class VWStepProcessorInfoSerializer implements Serializer {
	public static final VWStepProcessorInfoSerializer instance = new VWStepProcessorInfoSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWStepProcessorInfo info = (VWStepProcessorInfo) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, info.getName(), jobj);
		context.serialize(prop);
		// Id is written here but is not set back when a definition is read.
		prop = new PEPropertyWrapper("Id", PEPropertyWrapper.TYPE_INT, info.getId(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProcessorType", PEPropertyWrapper.TYPE_INT, info.getProcessorType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("AppType", PEPropertyWrapper.TYPE_INT, info.getApplicationType(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Width", PEPropertyWrapper.TYPE_INT, info.getWidth(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Height", PEPropertyWrapper.TYPE_INT, info.getHeight(), jobj);
		context.serialize(prop);
		// Locations is written as a string array, matching the String[] cast used when definitions
		// are read back.
		prop = new PEPropertyWrapper("Locations", PEPropertyWrapper.TYPE_ARRAYOF_STRING, info.getLocations(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
