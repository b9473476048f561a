// Stand-in for the document-management host's plug-in API: a layout a plug-in contributes.
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class PluginLayout {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getLayoutClass();
}
