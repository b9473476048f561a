// Stand-in for the content engine client API: PropertyDefinitionInteger32.
package com.fentanix.api.admin;

/**
 * Integer property default, bounds and choice list.
 */
public interface PropertyDefinitionInteger32 extends PropertyDefinition {
	ChoiceList get_ChoiceList();
	void set_ChoiceList(ChoiceList list);
	Integer get_PropertyDefaultInteger32();
	Integer get_PropertyMaximumInteger32();
	Integer get_PropertyMinimumInteger32();
	void set_PropertyDefaultInteger32(Integer value);
	void set_PropertyMaximumInteger32(Integer value);
	void set_PropertyMinimumInteger32(Integer value);
}
