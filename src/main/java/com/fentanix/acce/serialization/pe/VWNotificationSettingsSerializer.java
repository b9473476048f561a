package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWNotificationSettings;

/**
 * Writes the email notification settings as flat properties. TYPE_BOOLEAN is used for the two
 * flag getters and TYPE_STRING for the rest. There is no deserialization.
 */
public class VWNotificationSettingsSerializer implements Serializer {
	
	public static final VWNotificationSettingsSerializer instance = new VWNotificationSettingsSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWNotificationSettings emailNotificationSettings = (VWNotificationSettings) object;
		
		JSONObject jEmailNotficationSettingsObj = new JSONObject();
		
		PEPropertyWrapper prop = new PEPropertyWrapper("EmailFromId", PEPropertyWrapper.TYPE_STRING, emailNotificationSettings.getEMailFromId(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EmailLogonId", PEPropertyWrapper.TYPE_STRING, emailNotificationSettings.getEMailLogonId(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EncodeFromField", PEPropertyWrapper.TYPE_BOOLEAN, emailNotificationSettings.getEncodeFromField(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("SmtpHostName", PEPropertyWrapper.TYPE_STRING, emailNotificationSettings.getSMTPHostName(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		// The SMTP port is written as TYPE_STRING, the same type used for the host name, not TYPE_INT
		// as used elsewhere for integer getters.
		prop = new PEPropertyWrapper("SmtpPort", PEPropertyWrapper.TYPE_STRING, emailNotificationSettings.getSMTPPort(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("allowLocalSMTPSettings", PEPropertyWrapper.TYPE_BOOLEAN, emailNotificationSettings.getAllowLocalSMTPSettings(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		
		return jEmailNotficationSettingsObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}	

}
