// Stand-in for the content engine client API's property implementation: a property holding a single object.
package com.fentanix.apiimpl.property;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;

public class PropertyEngineObjectImpl extends PropertyImpl {
	PropertyEngineObjectImpl(String name, Object value) {
		super(name, TypeID.OBJECT, Cardinality.SINGLE, value);
	}
}
