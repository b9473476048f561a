// Stand-in for the content engine client API: the value of a property not fetched yet, named by
// its object's reference and the property's name.
package com.fentanix.apiimpl.property;

import com.fentanix.apiimpl.core.ObjectReferenceBase;

public class UnevaluatedPropertyValue {
	private final ObjectReferenceBase reference;
	private final String propertyName;

	public UnevaluatedPropertyValue(ObjectReferenceBase reference, String propertyName) {
		this.reference = reference;
		this.propertyName = propertyName;
	}

	public ObjectReferenceBase getReference() {
		return reference;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
