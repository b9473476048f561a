package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWSystemConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts the system configuration with its queue, roster, log, application space and step
 * processor definitions to and from JSON. The definitions take the configuration as their parent.
 */
public class VWSystemConfigurationSerializer implements Serializer {
	public static final VWSystemConfigurationSerializer instance = new VWSystemConfigurationSerializer();

	@Override
	public Object toJson(SerializationContext context, Object object) {
		VWSystemConfiguration conf = (VWSystemConfiguration) object;
		OrderedJSONObject jobj = new OrderedJSONObject();
		PEPropertyWrapper prop = new PEPropertyWrapper("QueueDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getQueueDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RosterDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getRosterDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("LogDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getLogDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("AppSpaceDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getApplicationSpaceDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("StepProcessorInfoDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getStepProcessorInfoDefinitions(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ModelAttributes", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, conf.getAttributeInfo(), jobj);
		context.serialize(prop);
		return jobj;
	}

	@Override
	public Object fromJson(SerializationContext context, Object object) {
		JSONObject obj = (JSONObject) object;
		// At the top level no call context is pushed, so the configuration comes from the session.
		VWSystemConfiguration conf = ((PEJSONSerializationContext) context).getSession().fetchSystemConfiguration();
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, conf);
		populateProperties(li, conf);
		return conf;
	}

	/**
	 * The definition lists change the configuration while they are read; only ModelAttributes in
	 * list mode 4 is applied here.
	 */
	@SuppressWarnings("unchecked")
	private void populateProperties(List<PEPropertyWrapper> li, VWSystemConfiguration conf) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			if ("ModelAttributes".equals(prop.getName()) && prop.getListMode().intValue() == 4) {
				ArrayList<ModelAttributeSerializer> attrList = (ArrayList<ModelAttributeSerializer>) prop.getValue();
				VWAttributeInfo attrInfo = new VWAttributeInfo();
				for (int i = 0; i < attrList.size(); i++) {
					ModelAttributeSerializer attr = attrList.get(i);
					attrInfo.setFieldValue(attr.getName(), attr.getValue());
				}
				conf.setAttributeInfo(attrInfo);
			}
		}
	}
}
