// Stand-in for the document-management host's plug-in API: a service the host calls for each
// plugin.do request addressed to it.
package com.ibm.ecm.extension;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PluginService {
	public abstract String getId();

	public abstract void execute(PluginServiceCallbacks callbacks, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
