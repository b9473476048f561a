// Stand-in for the document-management host's plug-in API: the base class of a plug-in, with the
// members the host reads when it registers one.
package com.ibm.ecm.extension;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public abstract class Plugin {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getVersion();

	public String getScript() {
		return null;
	}

	public String getCSSFileName() {
		return null;
	}

	public String getDojoModule() {
		return null;
	}

	public PluginService[] getServices() {
		return new PluginService[0];
	}

	public PluginLayout[] getLayouts() {
		return new PluginLayout[0];
	}

	public PluginFeature[] getFeatures() {
		return new PluginFeature[0];
	}

	public void applicationInit(HttpServletRequest request, PluginServiceCallbacks callbacks) throws Exception {
	}
}
