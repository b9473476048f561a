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
		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, userInfo.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("NamePx", PEPropertyWrapper.TYPE_OBJECT, userInfo.getNamePx(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("EmailAddress", PEPropertyWrapper.TYPE_STRING, userInfo.getEmailAddress(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProxyUserName", PEPropertyWrapper.TYPE_STRING, userInfo.getProxyUserName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProxyUserNamePx", PEPropertyWrapper.TYPE_OBJECT, userInfo.getProxyUserNamePx(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
