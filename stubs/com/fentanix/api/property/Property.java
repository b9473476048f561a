// Stand-in for the content engine client API: Property.
package com.fentanix.api.property;

import com.fentanix.api.collection.BinaryList;
import com.fentanix.api.collection.DependentObjectList;

public interface Property {
	String getPropertyName();
	byte[] getBinaryValue();
	BinaryList getBinaryListValue();
	DependentObjectList getDependentObjectListValue();
}
