// Stand-in for the content engine client API's property implementation: a property holding a set of independent objects.
package com.fentanix.apiimpl.property;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;

public class PropertyEngineObjectSetImpl extends PropertyImpl {
	PropertyEngineObjectSetImpl(String name, Object value) {
		super(name, TypeID.OBJECT, Cardinality.ENUM, value);
	}
}
