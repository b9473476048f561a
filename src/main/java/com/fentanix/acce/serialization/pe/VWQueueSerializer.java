/*
 * Converts a VWQueue into a JSON object of its name, item count, type, connector flag and queue
 * definition, with the definition nested as an object through the context. fromJson returns null,
 * so nothing is rebuilt from JSON.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueDefinition;

/**
 * Responsible for creating JSON representation of a VWQueue object with the
 * properties Name, Count, Type, IsConnectorQueue and QueueDefinition.
 */
public class VWQueueSerializer implements Serializer {
	
	/**
	 * Shared instance; the class has no fields.
	 */
	public static final VWQueueSerializer instance = new VWQueueSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
			VWQueue queue = (VWQueue) object;
			JSONObject jQueueObj = new JSONObject();
            
			PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, queue.getName(), jQueueObj);
            context.serialize(prop);
			// The count is read when toJson runs, so it reflects the queue at that moment.
			prop = new PEPropertyWrapper("Count", PEPropertyWrapper.TYPE_INT, Integer.valueOf(queue.fetchCount()), jQueueObj);
            context.serialize(prop);
			prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(queue.getQueueType()), jQueueObj);
            context.serialize(prop);
			prop = new PEPropertyWrapper("IsConnectorQueue", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(queue.getIsConnectorQueue()), jQueueObj);
            context.serialize(prop);
			VWQueueDefinition queueDef = queue.fetchQueueDefinition();
			// The definition is nested as an object, so the context serializes it with its own
			// serializer.
			prop = new PEPropertyWrapper("QueueDefinition", PEPropertyWrapper.TYPE_OBJECT, queueDef, jQueueObj);  
            context.serialize(prop);
            
			return jQueueObj;
	}
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}

}
