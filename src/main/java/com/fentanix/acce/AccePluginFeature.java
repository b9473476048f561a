package com.fentanix.acce;

import com.fentanix.acce.messages.LocalizedText;
import com.ibm.ecm.extension.PluginFeature;

import java.util.Locale;

public class AccePluginFeature extends PluginFeature {
	/**
	 * The three constants are resource-bundle keys resolved per locale, not literal text.
	 */
	private static final String ACCE_FEATURE_TOOLTIP = "ACCE_FEATURE_TOOLTIP";
	private static final String ACCE_FEATURE_NAME ="ACCE_FEATURE_NAME";
	private static final String ACCE_FEATURE_DESC = "ACCE_FEATURE_DESCRIPTION";

	public String getId() {
		return "acceFeature";
	}

	public String getName(Locale locale) {
		return LocalizedText.getLocalizedString(ACCE_FEATURE_NAME, locale);
	}

	public String getDescription(Locale locale) { 
		return LocalizedText.getLocalizedString(ACCE_FEATURE_DESC, locale);
	}

	/**
	 * Returns a CSS class name that styles the icon rather than a URL.
	 */
	public String getIconUrl(){
		// this is actually a dojo CSS
		return "acceFeatureIcon"; 
	}
	/**
	 * Returns the tool-tip text to display when hovering over the feature icon
	 * in the feature bar.
	 * @param locale
	 * @return
	 */
	public String getFeatureIconTooltipText(Locale locale){ 
		return LocalizedText.getLocalizedString(ACCE_FEATURE_TOOLTIP, locale);
	}
	
	/**
	 * Returns the tool-tip text to display when hovering over the feature icon 
	 * in the popup panel. **** OVERRIDDE TO RETURN null.
	 * @param locale
	 * @return
	 */
	public String getPopupWindowTooltipText(Locale locale){
		return null;
	}
	public String getContentClass() {
		return "acce.widget.layout.ACCEContent";
	}
	/**
	 * return null since we don't have to bring a popup window 
	 */
	public String getPopupWindowClass(){
		return null;
	}
	
	/**
	 * False means the feature content is not loaded until the user opens it.
	 */
	public boolean isPreLoad() {
		return false;
	}
	/**
	 * returns null as we do not have a CSH entry here.
	 */
	public String getHelpContext() {
		return null;
	}

	@Override
	public String getConfigurationDijitClass() { 
		return null;
	}

}
