// Stand-in for the content engine client API: Properties.
package com.fentanix.api.property;

import com.fentanix.api.collection.DependentObjectList;

import java.util.Iterator;

public interface Properties {
	Property get(String name);
	Object getObjectValue(String name);
	String getStringValue(String name);
	boolean isPropertyPresent(String name);
	DependentObjectList getDependentObjectListValue(String name);
	void putValue(String name, Object value);
	void removeFromCache(String name);
	Iterator iterator();
}
