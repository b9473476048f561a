package com.fentanix.acce;

import com.fentanix.acce.messages.LocalizedText;
import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginFeature;
import com.ibm.ecm.extension.PluginLayout;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 *	This AccePlugin can be loaded into the ECMNavigator
 */
public class AccePlugin extends Plugin { 
	/**
	 * Resource key looked up through LocalizedText, not display text itself.
	 */
	private static final String ACCE_PLUGIN_NAME = "ACCE_PLUGIN_NAME";
	/**
	 * Reported through getVersion; it is a fixed literal and does not follow any build number.
	 */
	private static final String ACCE_VERSION = "5.5.0.0";
    /** 
     * Unique id of the plug-in.
     */
    public String getId() {
        return "AccePlugin";
    }                 
    
    /**
     * Returns the localized name of the plug-in.
     * 
     * @param locale    current locale
     * @return localized name
     */
    public String getName(Locale locale) {
        return LocalizedText.getLocalizedString(ACCE_PLUGIN_NAME, locale);
    }
  
    /**
     * Returns the name of the JavaScript file that contains the client-side JavaScript code.
     * 
     * @return name of the JavaScript file
     * @see com.ibm.ecm.extension.Plugin#getScript()
     */
    public String getScript() {
        return "AccePlugin.js";
    }

    /**
     * Returns the name of the CSS file.
     * 
     * @return css file name
     * @see com.ibm.ecm.extension.Plugin#getCSSFileName()
     */ 
	public String getCSSFileName() {
		// Path is relative to the plug-in resources and begins with the "acce" dojo module
		// directory.
		return "acce/css/acce.css";
	}
    /**
     * Specifies all of the services that the plug-in defines.
     * 
     * @return array of services
     */
    public PluginService[] getServices() {
	    // A new service instance is built on each call; AccePluginService keeps no fields, so this
	    // costs nothing observable.
	    return new PluginService[] {
	        new AccePluginService()
	    };
    }
    
  	/**
   	 * Performs additional plug-in initialization; nothing is needed here.
   	 * 
   	 * @param request servlet request
   	 * @param callbacks plug-in callbacks
   	 * @throws Exception if any errors
   	 */
	public void applicationInit(HttpServletRequest request, PluginServiceCallbacks callbacks) throws Exception {
	}

	public String getVersion() {
		return ACCE_VERSION;
	}

	/**
	 * Returns the name of the dojo module. This dojo module is the directory name of the client side
	 * dijit layouts and resources.
	 * @return name of the dojo module
	 */
	public String getDojoModule() {		 
		return "acce";
	}
	
	/**
	 * Return the Layout configurations
	 */
	public PluginLayout[] getLayouts() {
		// Only one layout is registered, so its id need only differ from itself here.
		return new PluginLayout[] {
			new AcceLayout()
		};
	}	
	

	public PluginFeature[] getFeatures() {
		//we only have one feature for ACCE now
		return new PluginFeature[]{new AccePluginFeature()};
	}	


}
