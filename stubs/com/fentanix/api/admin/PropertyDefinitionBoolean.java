// Stand-in for the content engine client API: PropertyDefinitionBoolean.
package com.fentanix.api.admin;

public interface PropertyDefinitionBoolean extends PropertyDefinition {
	Boolean get_PropertyDefaultBoolean();
	void set_PropertyDefaultBoolean(Boolean value);
}
