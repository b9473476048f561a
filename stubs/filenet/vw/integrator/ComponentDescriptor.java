// Stand-in for the process engine's component descriptor: the XML settings of a component (connector) queue's adaptor.
package filenet.vw.integrator;

import filenet.vw.base.VWXMLWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

/** The XML's root element is the descriptor type; each setting is a child element. */
public class ComponentDescriptor {
	private String type;
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public ComponentDescriptor(String type, String name, String adaptorName, String description, String adaptorClass, int concurrentThreads,
			int pollingRate, int traceLevel, String startupMode, String jaasConfigContext, String jaasUser, String jaasPassword,
			String exceptionSubmap, int cmVersion, int recoveryTimeout, short recoveryTimeoutUnit, int processingTimeout, String targetClass,
			String jarFileUrl, String jndiQueue, String jndiQueueConnectionFactory, String jndiUrl, long revision) {
		this.type = type;
		Object[] v = { name, adaptorName, description, adaptorClass, concurrentThreads, pollingRate, traceLevel, startupMode, jaasConfigContext,
				jaasUser, jaasPassword, exceptionSubmap, cmVersion, recoveryTimeout, recoveryTimeoutUnit, processingTimeout, targetClass, jarFileUrl,
				jndiQueue, jndiQueueConnectionFactory, jndiUrl, revision };
		String[] k = { "name", "adaptor_name", "description", "adaptor_class", "concurrent_threads", "polling_rate", "trace_level", "startup_mode",
				"jaas_config_context", "jaas_user_name", "jaas_password", "exception_submap", "cm_version", "recovery_timeout", "recovery_timeout_unit",
				"processing_timeout", "target_class", "jar_file_url", "jndi_queue", "jndi_queue_connection_factory", "jndi_url", "revision" };
		for (int i = 0; i < k.length; i++)
			set(k[i], v[i]);
	}

	/** Reads a descriptor from its XML; null gives an empty one. */
	public ComponentDescriptor(String xml) throws Exception {
		if (xml == null) return;
		Node root = new VWXMLWrapper(xml).getRootNode();
		type = root.getNodeName();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) values.put(n.getNodeName(), n.getTextContent());
	}

	public String toXML() {
		try {
			VWXMLWrapper w = new VWXMLWrapper(type, null);
			for (Map.Entry<String, String> e : values.entrySet())
				w.createNodeNamed(w.getRootNode(), e.getKey(), e.getValue());
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void set(String key, Object value) {
		if (value == null) values.remove(key);
		else values.put(key, value.toString());
	}

	private String s(String key) { return values.get(key); }
	private int i(String key) { return values.get(key) == null ? 0 : Integer.parseInt(values.get(key)); }
	private long l(String key) { return values.get(key) == null ? 0 : Long.parseLong(values.get(key)); }
	/** The jar file URL of a Java component is its code module attachment: library type|object store|id|version|type|name. */
	private String module(int part) { return s("jar_file_url") == null || s("jar_file_url").split("\\|").length < 6 ? null : s("jar_file_url").split("\\|")[part]; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isJMSComponent() { return type != null && type.contains("jms"); }
	public boolean isSystemComponent() { return Boolean.parseBoolean(s("system_component")); }
	public String getCodeModuleObjectStore() { return module(1); }
	public String getCodeModuleGUID() { return module(2); }
	public String getName() { return s("name"); }
	public void setName(String v) { set("name", v); }
	public String getDescription() { return s("description"); }
	public void setDescription(String v) { set("description", v); }
	public boolean getEnabled() { return Boolean.parseBoolean(s("enabled")); }
	public void setEnabled(boolean v) { set("enabled", v); }
	public String getAdaptorName() { return s("adaptor_name"); }
	public void setAdaptorName(String v) { set("adaptor_name", v); }
	public String getAdaptorClass() { return s("adaptor_class"); }
	public void setAdaptorClass(String v) { set("adaptor_class", v); }
	public int getConcurrentThreads() { return i("concurrent_threads"); }
	public void setConcurrentThreads(int v) { set("concurrent_threads", v); }
	public int getPollingRate() { return i("polling_rate"); }
	public void setPollingRate(int v) { set("polling_rate", v); }
	public int getTraceLevel() { return i("trace_level"); }
	public void setTraceLevel(int v) { set("trace_level", v); }
	public String getStartupMode() { return s("startup_mode"); }
	public void setStartupMode(String v) { set("startup_mode", v); }
	public String getJaasConfigcontext() { return s("jaas_config_context"); }
	public void setJaasConfigcontext(String v) { set("jaas_config_context", v); }
	public String getJaasUsername() { return s("jaas_user_name"); }
	public void setJaasUsername(String v) { set("jaas_user_name", v); }
	public void setJaasPassword(String v) { set("jaas_password", v); }
	public String getExceptionSubmap() { return s("exception_submap"); }
	public void setExceptionSubmap(String v) { set("exception_submap", v); }
	public int getCmVersion() { return i("cm_version"); }
	public void setCmVersion(int v) { set("cm_version", v); }
	public long getRevision() { return l("revision"); }
	public void setRevision(long v) { set("revision", v); }
	public int getRecoveryTimeout() { return i("recovery_timeout"); }
	public void setRecoveryTimeout(int v) { set("recovery_timeout", v); }
	public short getRecoveryTimeoutUnit() { return (short) i("recovery_timeout_unit"); }
	public void setRecoveryTimeoutUnit(short v) { set("recovery_timeout_unit", v); }
	public long getProcessingTimeout() { return l("processing_timeout"); }
	public void setProcessingTimeout(long v) { set("processing_timeout", v); }
	public String getTargetClass() { return s("target_class"); }
	public void setTargetClass(String v) { set("target_class", v); }
	public String getTargetJar() { return s("target_jar"); }
	public void setTargetJar(String v) { set("target_jar", v); }
	public String getJarFileUrl() { return s("jar_file_url"); }
	public void setJarFileUrl(String v) { set("jar_file_url", v); }
	public String[] getOtherCodeModules() { return s("other_code_modules") == null ? new String[0] : s("other_code_modules").split(","); }
	public void setOtherCodeModules(String[] v) { set("other_code_modules", v == null ? null : String.join(",", v)); }
	public String getJndiUrl() { return s("jndi_url"); }
	public void setJndiUrl(String v) { set("jndi_url", v); }
	public String getJndiQueue() { return s("jndi_queue"); }
	public void setJndiQueue(String v) { set("jndi_queue", v); }
	public String getJndiQueueConnectionFactory() { return s("jndi_queue_connection_factory"); }
	public void setJndiQueueConnectionFactory(String v) { set("jndi_queue_connection_factory", v); }
	public int getNumDispatcherTask() { return i("number_dispatcher_tasks"); }
	public void setNumDispatcherTasks(int v) { set("number_dispatcher_tasks", v); }
}
