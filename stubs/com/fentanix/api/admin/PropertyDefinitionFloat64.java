// Stand-in for the content engine client API: PropertyDefinitionFloat64.
package com.fentanix.api.admin;

public interface PropertyDefinitionFloat64 extends PropertyDefinition {
	Double get_PropertyDefaultFloat64();
	Double get_PropertyMaximumFloat64();
	Double get_PropertyMinimumFloat64();
	void set_PropertyDefaultFloat64(Double value);
	void set_PropertyMaximumFloat64(Double value);
	void set_PropertyMinimumFloat64(Double value);
}
