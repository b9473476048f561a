package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWNotificationSettings;

/**
 * Writes the email notification settings as flat properties. Type 1 is used for the two flag
 * getters and type 9 for the rest. There is no deserialization.
 */
public class VWNotificationSettingsSerializer implements Serializer {
	
	public static final VWNotificationSettingsSerializer instance = new VWNotificationSettingsSerializer();
	
	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWNotificationSettings emailNotificationSettings = (VWNotificationSettings) object;
		
		JSONObject jEmailNotficationSettingsObj = new JSONObject();
		
		PEPropertyWrapper prop = new PEPropertyWrapper("EmailFromId", 9, emailNotificationSettings.getEMailFromId(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EmailLogonId", 9, emailNotificationSettings.getEMailLogonId(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EncodeFromField", 1, emailNotificationSettings.getEncodeFromField(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("SmtpHostName", 9, emailNotificationSettings.getSMTPHostName(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		// The SMTP port is written with type 9, the same type used for the host name, not type 3
		// as used elsewhere for integer getters.
		prop = new PEPropertyWrapper("SmtpPort", 9, emailNotificationSettings.getSMTPPort(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("allowLocalSMTPSettings", 1, emailNotificationSettings.getAllowLocalSMTPSettings(), jEmailNotficationSettingsObj);
		context.serialize(prop);
		
		return jEmailNotficationSettingsObj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}	

}
