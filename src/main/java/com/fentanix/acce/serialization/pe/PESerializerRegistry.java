/*
 * Maps Java class names to the singleton serializer that converts objects of that class to and
 * from JSON. The static initializer fills the map once when the class loads, and nothing in the
 * class adds to it afterwards, so lookups only read it. getSerializer(Object) sends arrays to the
 * array serializer first and otherwise looks up the object's exact class name.
 * getSerializer(String) falls back to DefaultSerializer for any name that is not registered. Boxed
 * primitives, String and Date share PrimitiveObjectSerializer, and PEPropertyWrapper maps to
 * PEPropertySerializer.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;

import filenet.vw.integrator.ComponentDescriptor;

import java.util.HashMap;

public class PESerializerRegistry {
	/**
	 * Keyed by Class.getName() strings, so nested classes appear with their binary names
	 * containing $, and every lookup must use that same form.
	 */
	private static HashMap registry = new HashMap();
	static {
		registry.put(String.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Integer.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Float.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Double.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Byte.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Character.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Long.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.lang.Boolean.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(java.util.Date.class.getName(), PrimitiveObjectSerializer.instance);
		registry.put(ComponentDescriptor.class.getName(), ComponentDescriptorSerializer.instance);
		registry.put(PEPropertyWrapper.class.getName(), PEPropertySerializer.instance);
		
		registry.put(filenet.vw.api.VWAppNotificationTemplateList.class.getName(), VWAppNotificationTemplateListSerializer.instance);
		registry.put(filenet.vw.api.VWApplicationSpaceDefinition.class.getName(), VWApplicationSpaceDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWAttachment.class.getName(), VWAttachmentSerializer.instance);
		registry.put(filenet.vw.api.VWAttributeInfo.class.getName(), VWAttributeInfoSerializer.instance);
		registry.put(ModelAttributeSerializer.class.getName(), ModelAttributeSerializer.instance);
		registry.put(filenet.vw.api.VWDataField.class.getName(), VWDataFieldSerializer.instance);
		
		registry.put(filenet.vw.api.VWDBExecuteConnection.class.getName(), VWDBExecuteConnectionSerializer.instance);
		registry.put(filenet.vw.api.VWExposedFieldDefinition.class.getName(), VWExposedFieldDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWFieldDefinition.class.getName(), VWFieldDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWGuid.class.getName(), VWGuidSerializer.instance);
		
		registry.put(filenet.vw.api.VWIndexDefinition.class.getName(), VWIndexDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWLanguagePack.class.getName(), VWLanguagePackSerializer.instance);
		registry.put(filenet.vw.api.VWLog.class.getName(), VWLogSerializer.instance);
		registry.put(filenet.vw.api.VWLogDefinition.class.getName(), VWLogDefinitionSerializer.instance);
		
		registry.put(filenet.vw.api.VWLogElement.class.getName(), VWLogElementSerializer.instance);
		registry.put(filenet.vw.api.VWLogQuery.class.getName(), VWLogQuerySerializer.instance);
		registry.put(filenet.vw.api.VWNotificationSettings.class.getName(), VWNotificationSettingsSerializer.instance);
		registry.put(filenet.vw.api.VWOperationDefinition.class.getName(), VWOperationDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWParameter.class.getName(), VWParameterSerializer.instance);
		registry.put(filenet.vw.api.VWParameterDefinition.class.getName(), VWParameterDefinitionSerializer.instance);
		
		registry.put(filenet.vw.api.VWParticipant.class.getName(), VWParticipantSerializer.instance);
		registry.put(filenet.vw.api.VWQueue.class.getName(), VWQueueSerializer.instance);
		registry.put(filenet.vw.api.VWQueueDefinition.class.getName(), VWQueueDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWQueueElement.class.getName(), VWQueueElementSerializer.instance);
		
		registry.put(filenet.vw.api.VWQueueQuery.class.getName(), VWQueueQuerySerializer.instance);
		registry.put(filenet.vw.api.VWRDBObjectDefinition.class.getName(), VWRDBObjectDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWRegionAdministration.class.getName(), VWRegionAdministrationSerializer.instance);
		registry.put(filenet.vw.api.VWReturnStackElement.class.getName(), VWReturnStackElementSerializer.instance);
		
		registry.put(filenet.vw.api.VWRoleDefinition.class.getName(), VWRoleDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWRosterDefinition.class.getName(), VWRosterDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWRoster.class.getName(), VWRosterSerializer.instance);
		registry.put(filenet.vw.api.VWRosterElement.class.getName(), VWRosterElementSerializer.instance);
		
		registry.put(filenet.vw.api.VWRosterQuery.class.getName(), VWRosterQuerySerializer.instance);
		registry.put(filenet.vw.api.VWServerInstanceSettings.class.getName(), VWServerInstanceSettingsSerializer.instance);
		registry.put(filenet.vw.api.VWStepProcessorInfo.class.getName(), VWStepProcessorInfoSerializer.instance);
		registry.put(filenet.vw.api.VWStepProcessorInfoDefinition.class.getName(), VWStepProcessorInfoDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWSystemAdministration.class.getName(), VWSystemAdministrationSerializer.instance);
		registry.put(filenet.vw.api.VWSystemConfiguration.class.getName(), VWSystemConfigurationSerializer.instance);
		
		registry.put(filenet.vw.api.VWUserInfo.class.getName(), VWUserInfoSerializer.instance);
		registry.put(filenet.vw.api.VWWorkBasketColumnDefinition.class.getName(), VWWorkBasketColumnDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWWorkBasketDefinition.class.getName(), VWWorkBasketDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWWorkBasketFilterDefinition.class.getName(), VWWorkBasketFilterDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWWorkObject.class.getName(), VWWorkObjectSerializer.instance);
		registry.put(filenet.vw.api.VWXLIFFList.class.getName(), VWXLIFFListSerializer.instance);
		registry.put(filenet.vw.api.VWXLIFFDefinition.class.getName(), VWXLIFFDefinitionSerializer.instance);
		registry.put(filenet.vw.api.VWXMLData.class.getName(), VWXMLDataSerializer.instance);
	}
	
	private PESerializerRegistry() {
		
	}
	
	public static Serializer getSerializer(String key) {
		// A null key also finds nothing and returns DefaultSerializer, because HashMap accepts a
		// null lookup.
		Serializer s = (Serializer)registry.get(key);
		if( s == null) {
			return DefaultSerializer.instance;
		} else {
			return s;
		}
	}
	
	/**
	 * Object[] and JSONArray are checked first because array class names are not in the map;
	 * without this check a String[] would fall to the default. Primitive arrays such as int[] are
	 * not Object[], so their name "[I" is looked up and yields DefaultSerializer. A null obj
	 * throws a NullPointerException at getClass.
	 */
	public static Serializer getSerializer(Object obj) {
		if(obj instanceof Object[] || obj instanceof JSONArray) {
			return PEObjectArraySerializer.instance;
		}
		
		String key = obj.getClass().getName();
		return getSerializer(key);
	}
}
