// Stand-in for the content engine client API: IndependentObject.
package com.fentanix.api.core;

import com.fentanix.api.property.PropertyFilter;

public interface IndependentObject extends EngineObject {
	String get_Name();
	void fetchProperty(String name, PropertyFilter filter);
}
