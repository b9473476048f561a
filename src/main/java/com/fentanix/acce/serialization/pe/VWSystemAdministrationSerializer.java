/*
 * Writes the system administration as an ordered JSON object of typed properties, scalar settings
 * first and object lists after. Reading applies the JSON to the administration fetched from the
 * session, in two stages. First, deserializeProperties turns the JSON into property wrappers
 * against that administration. Then populateProperties applies the recognised scalar names through
 * the setters, and rebuilds the model attributes when their list arrives in list mode 4.
 * Properties with no branch in populateProperties are not set there.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.toolkit.utils.uicontrols.language.VWSortedLocaleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Converts the system administration settings to and from JSON. The language packs, database
 * connections, notification settings and table space definitions are written only; the scalar
 * settings, the server instance settings and the model attributes are read back.
 */
public class VWSystemAdministrationSerializer implements Serializer {
	public static final VWSystemAdministrationSerializer instance = new VWSystemAdministrationSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWSystemAdministration admin = (VWSystemAdministration) object;
		// OrderedJSONObject keeps insertion order, so the properties appear in the JSON in the
		// order they are serialized below.
		OrderedJSONObject jobj = new OrderedJSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("SystemWideFlags", PEPropertyWrapper.TYPE_INT, admin.getSystemWideFlags(), jobj);
		context.serialize(prop);
		Locale defaultLocale = admin.getDefaultLocale();
		// A missing default locale is written as null; otherwise it is written in its toString
		// form, the same form the reader compares against.
		prop = new PEPropertyWrapper("LocaleProgramName", PEPropertyWrapper.TYPE_STRING, defaultLocale == null ? null : defaultLocale.toString(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("DateTimeMask", PEPropertyWrapper.TYPE_STRING, admin.getDateTimeMask(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("customFileBaseDirectory", PEPropertyWrapper.TYPE_STRING, admin.getCustomFileBaseDirectory(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("administratorGroup", PEPropertyWrapper.TYPE_STRING, admin.getAdministratorGroupName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ConfigGroupName", PEPropertyWrapper.TYPE_STRING, admin.getConfigurationGroupName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("POBrokerServletUrl", PEPropertyWrapper.TYPE_STRING, admin.getPOBrokerServletUrl(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("POPublicListenerUrl", PEPropertyWrapper.TYPE_STRING, admin.getPOPublicListenerUrl(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RulesListenerHostName", PEPropertyWrapper.TYPE_STRING, admin.getRulesListenerHostName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RulesListenerPort", PEPropertyWrapper.TYPE_INT, admin.getRulesListenerPort(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("NotificationFlags", PEPropertyWrapper.TYPE_INT, admin.getDefaultUserNotificationFlags(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("NotificationSettings", PEPropertyWrapper.TYPE_OBJECT, admin.getNotificationSettings(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RDBObjectDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, admin.getRDBObjectDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("LanguagePacks", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, admin.getLanguagePacks(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("DBExecuteConnections", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, admin.getDBExecutionConnections(), jobj);
		context.serialize(prop);
		// The server instance items are written as an object list; their serializer reads them
		// back and expects a VWSystemAdministration as its parent.
		prop = new PEPropertyWrapper("ServerInstanceSettings", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, admin.getServerInstanceSettingsItems(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, admin.getAttributeInfo(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		// At the top level no call context is pushed, so the settings come from the session.
		VWSystemAdministration admin = ((PEJSONSerializationContext) context).getSession().fetchSystemAdministration();
		// The fetched administration is handed to deserializeProperties along with the JSON before
		// any setter runs; populateProperties then works on the wrappers it returns.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, admin);
		populateProperties(li, admin);
		return admin;
	}

	@SuppressWarnings("unchecked")
	private void populateProperties(List<PEPropertyWrapper> li, VWSystemAdministration admin) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			Object value = prop.getValue();
			if ("SystemWideFlags".equals(name)) {
				// The value read as SystemWideFlags is applied through setSystemFlags and must
				// already be an Integer.
				admin.setSystemFlags((Integer) value);
			} else if ("LocaleProgramName".equals(name)) {
				// The locale is one of the offered ones, found by its program name such as en_US.
				Locale[] locales = VWSortedLocaleList.getAvailableLocales();
				for (int i = 0; i < locales.length; i++) {
					if (locales[i].toString().equals(value)) {
						admin.setDefaultLocale(locales[i]);
					}
				}
			} else if ("DateTimeMask".equals(name)) {
				admin.setDateTimeMask((String) value);
			} else if ("customFileBaseDirectory".equals(name)) {
				admin.setCustomFileBaseDirectory((String) value);
			} else if ("administratorGroup".equals(name)) {
				admin.setAdministratorGroupName((String) value);
			} else if ("ConfigGroupName".equals(name)) {
				admin.setConfigurationGroupName((String) value);
			} else if ("POBrokerServletUrl".equals(name)) {
				admin.setPOBrokerServletUrl((String) value);
			} else if ("POPublicListenerUrl".equals(name)) {
				admin.setPOPublicListenerUrl((String) value);
			} else if ("RulesListenerHostName".equals(name)) {
				admin.setRulesListenerHostName((String) value);
			} else if ("RulesListenerPort".equals(name)) {
				// The port and the notification flags are cast to Integer, so the wrapper must
				// hold an Integer, not a Long.
				admin.setRulesListenerPort((Integer) value);
			} else if ("NotificationFlags".equals(name)) {
				admin.setDefaultUserNotificationFlags((Integer) value);
			} else if ("ModelAttributes".equals(name) && prop.getListMode().intValue() == 4) {
				ArrayList<ModelAttributeSerializer> attrList = (ArrayList<ModelAttributeSerializer>) value;
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				for (int i = 0; i < attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				admin.setAttributeInfo(attrInfo);
			}
		}
	}
}
