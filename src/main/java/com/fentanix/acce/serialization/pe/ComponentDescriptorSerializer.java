/*
 * Converts a process-engine component descriptor to a flat JSON object and back. toJson wraps each
 * descriptor getter's value in a PEPropertyWrapper tagged with a type and the target object, and
 * hands it to the context, which writes it into the result. fromJson takes the base descriptor
 * from the queue definition, or from a CreateAction among the pending actions, lets
 * PEPropertySerializer turn the JSON fields into typed wrappers, and copies them onto the
 * descriptor through populateProperties by matching property names. The JSON keys must therefore
 * be spelled the same in toJson and populateProperties.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.base.util.Base64;
import filenet.vw.integrator.ComponentDescriptor;

import java.util.Iterator;
import java.util.List;

/**
 * This is a component descriptor info serializer used to generate JSON object
 * for component descriptor.
 * 
 */
public class ComponentDescriptorSerializer implements Serializer {
	/**
	 * The static instance of the serializer.
	 */
	public static final ComponentDescriptorSerializer instance = new ComponentDescriptorSerializer();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object toJson(SerializationContext context, Object object) {
		// The cast fails with ClassCastException for anything that is not a ComponentDescriptor.
		ComponentDescriptor compDesc = (ComponentDescriptor) object;
		JSONObject jobj = new JSONObject();
		// Each wrapper carries jobj as its target, so context.serialize writes the value into jobj
		// rather than returning it; the one prop variable is reused for every field.
		PEPropertyWrapper prop = new PEPropertyWrapper("Name",
				PEPropertyWrapper.TYPE_STRING, compDesc.getName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Description", PEPropertyWrapper.TYPE_STRING,
				compDesc.getDescription(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_STRING,
				compDesc.getType(), jobj);
		context.serialize(prop);
		// Primitive getter results are boxed so the wrapper holds an object whose class matches
		// the declared type tag, such as Boolean for TYPE_BOOLEAN.
		prop = new PEPropertyWrapper("Enabled", PEPropertyWrapper.TYPE_BOOLEAN,
				Boolean.valueOf(compDesc.getEnabled()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("AdaptorName", PEPropertyWrapper.TYPE_STRING,
				compDesc.getAdaptorName(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsJMSComPonent", PEPropertyWrapper.TYPE_BOOLEAN,
				Boolean.valueOf(compDesc.isJMSComponent()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("IsSystemComponent",
				PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(compDesc.isSystemComponent()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("AdaptorClass", PEPropertyWrapper.TYPE_STRING,
				compDesc.getAdaptorClass(), jobj);
		context.serialize(prop);
		// The key is singular here although the getter is plural; populateProperties reads the
		// same singular key.
		prop = new PEPropertyWrapper("ConcurrentThread",
				PEPropertyWrapper.TYPE_INT, Integer.valueOf(compDesc.getConcurrentThreads()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("PollingRate", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(compDesc.getPollingRate()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("TraceLevel", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(compDesc.getTraceLevel()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("StartupMode", PEPropertyWrapper.TYPE_STRING,
				compDesc.getStartupMode(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JAASConfigContext", PEPropertyWrapper.TYPE_STRING,
				compDesc.getJaasConfigcontext(), jobj);
		context.serialize(prop);
		// the password is never sent out
		prop = new PEPropertyWrapper("Password", PEPropertyWrapper.TYPE_STRING, "", jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JAASUserName", PEPropertyWrapper.TYPE_STRING,
				compDesc.getJaasUsername(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ExceptionSubMap", PEPropertyWrapper.TYPE_STRING,
				compDesc.getExceptionSubmap(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("CMVersion", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(compDesc.getCmVersion()), jobj);
		context.serialize(prop);
		// Revision and ProcessingTimeout are sent as TYPE_LONG, and populateProperties casts them
		// back with (Long).
		prop = new PEPropertyWrapper("Revision", PEPropertyWrapper.TYPE_LONG,
				Long.valueOf(compDesc.getRevision()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RecoveryTimeout", PEPropertyWrapper.TYPE_INT,
				Integer.valueOf(compDesc.getRecoveryTimeout()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("RecoveryTimeoutUnit",
				PEPropertyWrapper.TYPE_INT, Integer.valueOf(compDesc.getRecoveryTimeoutUnit()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("TargetClass", PEPropertyWrapper.TYPE_STRING,
				compDesc.getTargetClass(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("TargetJAR", PEPropertyWrapper.TYPE_STRING,
				compDesc.getTargetJar(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JARFileURL", PEPropertyWrapper.TYPE_STRING,
				compDesc.getJarFileUrl(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("CodeModuleGUID", PEPropertyWrapper.TYPE_STRING,
				compDesc.getCodeModuleGUID(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("CodeModuleObjectStore",
				PEPropertyWrapper.TYPE_STRING, compDesc.getCodeModuleObjectStore(), jobj);
		context.serialize(prop);
		// TYPE_ARRAYOF_STRING is read back as a String[] in populateProperties.
		prop = new PEPropertyWrapper("OtherCodeModules", PEPropertyWrapper.TYPE_ARRAYOF_STRING,
				compDesc.getOtherCodeModules(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JNDIURL", PEPropertyWrapper.TYPE_STRING,
				compDesc.getJndiUrl(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JNDIQueue", PEPropertyWrapper.TYPE_STRING,
				compDesc.getJndiQueue(), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("JNDIQueueConnectionFactory",
				PEPropertyWrapper.TYPE_STRING, compDesc.getJndiQueueConnectionFactory(),
				jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("NumberDispatcherTask",
				PEPropertyWrapper.TYPE_INT, Integer.valueOf(compDesc.getNumDispatcherTask()), jobj);
		context.serialize(prop);
		prop = new PEPropertyWrapper("ProcessingTimeout", PEPropertyWrapper.TYPE_LONG,
				Long.valueOf(compDesc.getProcessingTimeout()), jobj);
		context.serialize(prop);
		// The returned object holds only what the serialized wrappers wrote into it.
		return jobj;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object fromJson(SerializationContext context, Object object) {
		// The incoming JSON must be an object, and the call context must be a
		// PEPropertyCallContext whose parent is the queue definition that owns this descriptor.
		JSONObject obj = (JSONObject) object;
		VWQueueDefinition qdef = (VWQueueDefinition) ((PEPropertyCallContext) context
				.getCallContext()).getParent();
		// The _pendingActions array is optional; when it is absent or empty, the descriptor is
		// read from the queue definition.
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		// get component descriptor
		ComponentDescriptor componentDesc = null;
		if (pendingActions != null && pendingActions.size() > 0) {
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				// Each pending action of type CreateAction builds a new descriptor, so with
				// several such actions the last one wins; other action types are skipped.
				if ("CreateAction".equals(type)) {
					JSONObject args = (JSONObject) pendingAction.get("params");
					String xml = null;
					try {
						componentDesc = new ComponentDescriptor(xml);
					} catch (Exception ex) {
						throw new RuntimeException(
								"Failed to create component descriptor, error",
								ex);
					}
				}

			}
		}
		// With no descriptor from a CreateAction, the stored one is parsed from the
		// F_ComponentDescriptor field of the queue's attribute info.
		if (componentDesc == null) {
			// need to fetch it from queue definition
			VWAttributeInfo theAttributeInfo = qdef.getAttributeInfo();
			// A queue with no attribute info cannot supply a descriptor, so the error names the
			// queue to help locate it.
			if (theAttributeInfo == null) {
				throw new RuntimeException(
						"Failed to get component descriptor, queue name:"
								+ qdef.getName());
			}
			try {
				String document = (String) theAttributeInfo
						.getFieldValue("F_ComponentDescriptor");
				// A null or empty stored document leaves componentDesc null, which is refused
				// below.
				if (document != null && document.length() > 0)
					componentDesc = new ComponentDescriptor(document);
			} catch (Exception ex) {
				// Errors from reading the field or parsing the document are wrapped with the cause
				// kept.
				throw new RuntimeException(
						"Failed to get component descriptor, error", ex);
			}
			if (componentDesc == null) {
				throw new RuntimeException(
						"Failed to get component descriptor, queue name:"
								+ qdef.getName());
			}
		}

		// The JSON fields are turned into typed wrappers against componentDesc first, and only
		// then applied, so the descriptor being edited already holds its stored values.
		List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(
				context, obj, componentDesc);
		// Fields absent from the JSON keep the values the descriptor already had.
		populateProperties(li, componentDesc);
		return componentDesc;
	}

	/**
	 * Applies each deserialized wrapper to the descriptor by its name. A name with no branch is
	 * ignored. Each value is cast to the type toJson sent, so a wrapper holding another type
	 * throws ClassCastException, and a null value for a primitive field throws
	 * NullPointerException on unboxing.
	 */
	@SuppressWarnings("unused")
	private void populateProperties(List<PEPropertyWrapper> li,
			ComponentDescriptor vdef) {
		Iterator<PEPropertyWrapper> it = li.iterator();
		while (it.hasNext()) {
			PEPropertyWrapper prop = it.next();
			String name = prop.getName();
			if ("Name".equals(name)) {
				String theName = (String) prop.getValue();
				vdef.setName(theName);
			} else if ("Description".equals(name)) {
				String theDesc = (String) prop.getValue();
				vdef.setDescription(theDesc);
			} else if ("Type".equals(name)) {
				String theType = (String) prop.getValue();
				vdef.setType(theType);
			} else if ("Enabled".equals(name)) {
				boolean bEnabled = (Boolean) prop.getValue();
				vdef.setEnabled(bEnabled);
			} else if ("AdaptorName".equals(name)) {
				String adaptorName = (String) prop.getValue();
				vdef.setAdaptorName(adaptorName);
			} 
			// This test starts a new if chain, so for every name the chain below is also checked;
			// only one branch can match a given name.
			if ("AdaptorClass".equals(name)) {
				String adaptorClass = (String) prop.getValue();
				vdef.setAdaptorClass(adaptorClass);
			} 
			else if ("ConcurrentThread".equals(name)) {
				int concurrentThreads = (Integer) prop.getValue();
				vdef.setConcurrentThreads(concurrentThreads);
			} else if ("PollingRate".equals(name)) {
				int pollingRate = (Integer) prop.getValue();
				vdef.setPollingRate(pollingRate);
			} else if ("TraceLevel".equals(name)) {
				int traceLevel = (Integer) prop.getValue();
				vdef.setTraceLevel(traceLevel);
			} else if ("StartupMode".equals(name)) {
				String startupMode = (String) prop.getValue();
				vdef.setStartupMode(startupMode);
			} 
			else if ("JAASConfigContext".equals(name)) {
				String configContext = (String) prop.getValue();
				vdef.setJaasConfigcontext(configContext);
			} else if ("JAASUserName".equals(name)) {
				String userName = (String) prop.getValue();
				vdef.setJaasUsername(userName);
			} else if ("Password".equals(name) && !"".equals(prop.getValue())) {
				String encryptedPwd = (String) prop.getValue();
				// The incoming Password value is Base64-decoded before it is set; an empty one, as
				// toJson sends it, keeps the stored password. new String uses the platform default
				// charset to turn the bytes into text.
				byte bArray[] = Base64.decode(encryptedPwd);
				String pwd = new String(bArray);
				vdef.setJaasPassword(pwd);
			} else if ("ExceptionSubMap".equals(name)) {
				String subMap = (String) prop.getValue();
				vdef.setExceptionSubmap(subMap);
			} else if ("CMVersion".equals(name)) {
				int cmVersion = (Integer) prop.getValue();
				vdef.setCmVersion(cmVersion);
			} else if ("Revision".equals(name)) {
				// Unboxing to long requires the value to be a Long; an Integer here throws
				// ClassCastException.
				long revision = (Long) prop.getValue();
				vdef.setRevision(revision);
			} else if ("CMVersion".equals(name)) {
				int cmVersion = (Integer) prop.getValue();
				vdef.setCmVersion(cmVersion);
			} else if ("RecoveryTimeout".equals(name)) {
				int recoverTimeout = (Integer) prop.getValue();
				vdef.setRecoveryTimeout(recoverTimeout);
			} else if ("RecoveryTimeoutUnit".equals(name)) {
				int unit = (Integer) prop.getValue();
				// The unit is narrowed to short, so a value outside the short range wraps: 70000
				// becomes 70000 - 65536 = 4464.
				vdef.setRecoveryTimeoutUnit((short) unit);
			} else if ("TargetClass".equals(name)) {
				String targetClass = (String) prop.getValue();
				vdef.setTargetClass(targetClass);
			} else if ("TargetJAR".equals(name)) {
				String targetJar = (String) prop.getValue();
				vdef.setTargetJar(targetJar);
			} else if ("JARFileURL".equals(name)) {
				String targetJarFileURL = (String) prop.getValue();
				vdef.setJarFileUrl(targetJarFileURL);
			}
			else if ("OtherCodeModules".equals(name)) {
				// The array is passed straight to the descriptor setter.
				String[] otherCodeModules = (String[]) prop
						.getValue();
				vdef.setOtherCodeModules(otherCodeModules);
			} else if ("JNDIURL".equals(name)) {
				String jndiURL = (String) prop.getValue();
				vdef.setJndiUrl(jndiURL);
			} else if ("JNDIQueue".equals(name)) {
				String jndiQueue = (String) prop.getValue();
				vdef.setJndiQueue(jndiQueue);
			} else if ("JNDIQueueConnectionFactory".equals(name)) {
				String jndiQueueConnectionFactory = (String) prop.getValue();
				vdef.setJndiQueueConnectionFactory(jndiQueueConnectionFactory);
			} else if ("NumberDispatcherTask".equals(name)) {
				int numberDispatcherTask = (Integer) prop.getValue();
				vdef.setNumDispatcherTasks(numberDispatcherTask);
			} else if ("ProcessingTimeout".equals(name)) {
				// The setter receives the timeout as the same long that toJson sent as TYPE_LONG.
				long processTimeout = (Long) prop.getValue();
				vdef.setProcessingTimeout(processTimeout);
			}
		}
	}

}
