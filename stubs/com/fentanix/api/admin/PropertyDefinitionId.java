// Stand-in for the content engine client API: PropertyDefinitionId.
package com.fentanix.api.admin;

import com.fentanix.api.util.Id;

public interface PropertyDefinitionId extends PropertyDefinition {
	Id get_PropertyDefaultId();
	void set_PropertyDefaultId(Id value);
}
