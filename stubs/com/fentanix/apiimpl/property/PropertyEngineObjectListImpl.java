// Stand-in for the content engine client API's property implementation: a property holding a list of dependent objects.
package com.fentanix.apiimpl.property;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.property.PropertyDependentObjectList;

public class PropertyEngineObjectListImpl extends PropertyImpl implements PropertyDependentObjectList {
	PropertyEngineObjectListImpl(String name, Object value) {
		super(name, TypeID.OBJECT, Cardinality.LIST, value);
	}
}
