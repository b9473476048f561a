package com.fentanix.acce;

import com.ibm.ecm.extension.PluginLayout;

import java.util.Locale;

/**
 * The 'handler' class for the ACCE layout. It contains meta data about 
 * the layout to enable the ECM Navigator add-on framework to manage and display it.
 * 
 */
public class AcceLayout extends PluginLayout {

	/**
	 * Returns the unique ID of the layout. It must by unique within the plug-in.
	 * 
	 * @return unique ID of the layout
	 */
	public String getId() {
		// Must stay unique within the plug-in, since the framework uses this id to tell layouts
		// apart.
		return "ACCELayout";
	}

	/**
	 * Returns the layout name.
	 * 
	 * @param locale current locale
	 * @return layout name
	 */
	public String getName(Locale locale) {
		return "ACCE Layout";
	}

	/**
	 * Returns the fully qualified client side layout JavaScript class.
	 * 
	 * @return layout JavaScript class
	 */
	public String getLayoutClass() {
		// Must name a client-side class that exists under the dojo module returned by
		// AccePlugin.getDojoModule.
		return "acce.widget.layout.ACCEPane";
	}
}
