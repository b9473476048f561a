// Stand-in for the document-management host's plug-in API: a feature shown in the host's
// feature bar, with the members a plug-in overrides.
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class PluginFeature {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getDescription(Locale locale);

	public abstract String getIconUrl();

	public abstract String getContentClass();

	public String getFeatureIconTooltipText(Locale locale) {
		return null;
	}

	public String getPopupWindowTooltipText(Locale locale) {
		return null;
	}

	public String getPopupWindowClass() {
		return null;
	}

	public boolean isPreLoad() {
		return false;
	}

	public String getHelpContext() {
		return null;
	}

	public String getConfigurationDijitClass() {
		return null;
	}
}
