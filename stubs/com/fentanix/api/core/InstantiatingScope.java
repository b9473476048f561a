// Stand-in for the content engine client API: InstantiatingScope.
package com.fentanix.api.core;

import com.fentanix.api.property.PropertyFilter;

public interface InstantiatingScope extends Scope {
	IndependentObject fetchObject(String classId, String objectId, PropertyFilter filter);
	IndependentObject getObject(String classId, String objectId);
}
