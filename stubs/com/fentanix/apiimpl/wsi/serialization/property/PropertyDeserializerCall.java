// Stand-in for the content engine client API: what a deserializer reads for (the object holding
// the value read, or null for a whole object).
package com.fentanix.apiimpl.wsi.serialization.property;

import com.fentanix.apiimpl.core.ObjectReferenceBase;

public class PropertyDeserializerCall {
	public PropertyDeserializerCall(ObjectReferenceBase parent) {
	}
}
