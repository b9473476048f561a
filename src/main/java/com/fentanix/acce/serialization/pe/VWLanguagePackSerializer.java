/*
 * Writes a VWLanguagePack as JSON: locale name, character set name, date-time and number format
 * patterns, and its notification template lists. Each value is wrapped in a PEPropertyWrapper and
 * passed to the context, which writes it into the same JSONObject.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAppNotificationTemplateList;
import filenet.vw.api.VWLanguagePack;

public class VWLanguagePackSerializer implements Serializer {
	
	public static final VWLanguagePackSerializer instance = new VWLanguagePackSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		
		VWLanguagePack languagePack = (VWLanguagePack)object; 
		JSONObject jLanguagePackObj = new JSONObject();
		
		PEPropertyWrapper prop = null;
		
		prop = new PEPropertyWrapper("LocaleName", PEPropertyWrapper.TYPE_STRING,
				languagePack.getLocaleName(), jLanguagePackObj);
		context.serialize(prop);
		

		// The character set name is stored under ISOCharacterSet, a key that differs from the
		// getter name.
		prop = new PEPropertyWrapper("ISOCharacterSet",
				PEPropertyWrapper.TYPE_STRING, languagePack.getCharacterSetName(),
				jLanguagePackObj);
		context.serialize(prop);
		

		prop = new PEPropertyWrapper("DateTimePattern",
				PEPropertyWrapper.TYPE_STRING, languagePack.getDateTimePattern(),
				jLanguagePackObj);
		context.serialize(prop);
		
		prop = new PEPropertyWrapper("NumberFormatPattern",
				PEPropertyWrapper.TYPE_STRING, languagePack.getNumberFormatPattern(),
				jLanguagePackObj);
		context.serialize(prop);
		
		// The AppNotificationTemplates key appears only when there is at least one template list;
		// null or empty leaves it out, so a missing key means none.
		VWAppNotificationTemplateList[] templateFiles = languagePack.getTemplateFiles();
		if ( templateFiles != null && templateFiles.length > 0) {
			prop = new PEPropertyWrapper("AppNotificationTemplates",
					PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, templateFiles, jLanguagePackObj);
			context.serialize(prop);
		}
		
		
		return jLanguagePackObj;
	}
	
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		return null;
	}
}
