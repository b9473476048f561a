// Stand-in for the content engine client API: PropertyDefinitionString.
package com.fentanix.api.admin;

/**
 * String property choice list, default and length.
 */
public interface PropertyDefinitionString extends PropertyDefinition {
	ChoiceList get_ChoiceList();
	void set_ChoiceList(ChoiceList list);
	Boolean get_IsCBREnabled();
	Integer get_MaximumLengthString();
	String get_PropertyDefaultString();
	void set_PropertyDefaultString(String value);
	void set_IsNameProperty(Boolean value);
	void set_IsCBREnabled(Boolean value);
	void set_MaximumLengthString(Integer length);
}
