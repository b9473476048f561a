// Stand-in for the content engine client API: the property bag of an object (or the columns of a
// search row). Reads of a value fetch it when the object has not fetched it yet.
package com.fentanix.apiimpl.property;

import com.fentanix.api.collection.DependentObjectList;
import com.fentanix.api.property.Properties;
import com.fentanix.api.property.Property;
import com.fentanix.apiimpl.core.EngineObjectImpl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertiesImpl implements Properties {
	private final EngineObjectImpl owner;
	private final Map<String, PropertyImpl> map = new LinkedHashMap<>();

	public PropertiesImpl(EngineObjectImpl owner) {
		this.owner = owner;
	}

	public Property get(String name) {
		return map.get(name);
	}

	public void put(PropertyImpl p) {
		map.put(p.getPropertyName(), p);
	}

	public boolean isPropertyPresent(String name) {
		return map.containsKey(name);
	}

	public Object getObjectValue(String name) {
		return owner != null ? owner.value(name) : map.containsKey(name) ? map.get(name).getObjectValue() : null;
	}

	public String getStringValue(String name) {
		return (String) getObjectValue(name);
	}

	public DependentObjectList getDependentObjectListValue(String name) {
		return (DependentObjectList) getObjectValue(name);
	}

	public void putValue(String name, Object value) {
		owner.set(name, value);
	}

	public void removeFromCache(String name) {
		map.remove(name);
	}

	public void clear() {
		map.clear();
	}

	public Iterator iterator() {
		return map.values().iterator();
	}

	public int size() {
		return map.size();
	}
}
