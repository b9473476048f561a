/*
 * Writes a notification template list into a new JSONObject by wrapping each field as a property
 * and serializing it through the context, with that object set as the parent the properties fill.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAppNotificationTemplateList;

import java.util.HashMap;

public class VWAppNotificationTemplateListSerializer implements Serializer{

	public static final VWAppNotificationTemplateListSerializer instance = new VWAppNotificationTemplateListSerializer();
	
	public Object toJson(SerializationContext context, Object object) {
		VWAppNotificationTemplateList notificationTemplateList = (VWAppNotificationTemplateList)object;
		
		JSONObject jNotificationTemplateListObj = new JSONObject();
		// create a serialized object and start serialization. 
		PEPropertyWrapper prop ;
		
		// The application id is stored as a string property named "ApplicationName".
		prop = new PEPropertyWrapper("ApplicationName", PEPropertyWrapper.TYPE_STRING,notificationTemplateList.getApplicationId(), jNotificationTemplateListObj);
		context.serialize(prop);
		
		HashMap<String, String> templateList = notificationTemplateList.getTemplateList();
		// A null or empty template map is left out entirely instead of being written as an empty
		// entry.
		if(templateList != null && !templateList.isEmpty()) {
			prop = new PEPropertyWrapper("EmailNotificationTemplates", PEPropertyWrapper.TYPE_HASHMAP, templateList, jNotificationTemplateListObj);
			context.serialize(prop);
		}
				
		return jNotificationTemplateListObj;
	}

	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
