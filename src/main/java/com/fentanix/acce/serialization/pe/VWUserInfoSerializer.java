package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWUserInfo;

/**
 * Writes a user's process settings: the user, the e-mail address and the proxy who gets the user's
 * work while away. Changes go through the session's setters, so reading back is not supported.
 */
public class VWUserInfoSerializer implements Serializer {
	public static final VWUserInfoSerializer instance = new VWUserInfoSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWUserInfo userInfo = (VWUserInfo) object;
		JSONObject jobj = new JSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", 9, userInfo.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("NamePx", 10, userInfo.getNamePx(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EmailAddress", 9, userInfo.getEmailAddress(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProxyUserName", 9, userInfo.getProxyUserName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProxyUserNamePx", 10, userInfo.getProxyUserNamePx(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
