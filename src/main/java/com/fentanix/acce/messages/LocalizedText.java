/*
 * Returns message strings from the labels resource bundle for a locale. Each locale's bundle is
 * loaded once and then kept in a shared static map for later lookups.
 */
package com.fentanix.acce.messages;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedText {
	
	
	private final static String RESOURCE_BUNDLE_NAME = "com.fentanix.acce.messages.labels"; //$NON-NLS-1$

	
	/**
	 * Return the string for the given key
	 * @param key
	 * @return
	 */
	public static String getLocalizedString( String key, Locale locale)
	{
		ResourceBundle bundle = getResourceBundle(locale);
		
		// Throws MissingResourceException when the key is absent from the bundle and its parents.
		return bundle.getString(key);
	}
	
	
    protected static ResourceBundle getResourceBundle(Locale locale) throws MissingResourceException 
    {       
        ResourceBundle bundle = null;

        if (locale == null)
        {
            locale = Locale.getDefault() ;
        }      
        // HashMap is not thread-safe, so the lookup and the put share one lock, and two threads
        // cannot both load and store the same locale.
        synchronized(_bundles) 
        {
            bundle = _bundles.get(locale) ;
            if (bundle == null) 
            {
                bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, locale) ;
                _bundles.put(locale, bundle) ;
            }
        }
        return bundle;
    }


	
	private static final HashMap<Locale, ResourceBundle> _bundles = new HashMap<Locale, ResourceBundle>(5);	
}
