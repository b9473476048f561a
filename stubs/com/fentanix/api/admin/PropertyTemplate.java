// Stand-in for the content engine client API: PropertyTemplate.
package com.fentanix.api.admin;

import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.PropertyPersistence;
import com.fentanix.api.constants.PropertySettability;
import com.fentanix.api.core.IndependentlyPersistableObject;

/**
 * A property template, which createClassProperty turns into a property definition; sets names,
 * cardinality, settability and persistence.
 */
public interface PropertyTemplate extends IndependentlyPersistableObject {
	PropertyDefinition createClassProperty();
	Cardinality get_Cardinality();
	String get_SymbolicName();
	LocalizedStringList get_DescriptiveTexts();
	void set_DescriptiveTexts(LocalizedStringList texts);
	LocalizedStringList get_DisplayNames();
	void set_DisplayNames(LocalizedStringList names);
	void set_Cardinality(Cardinality cardinality);
	void set_ChoiceList(ChoiceList list);
	void set_IsNameProperty(Boolean value);
	void set_PersistenceType(PropertyPersistence persistence);
	void set_Settability(PropertySettability settability);
	void set_SymbolicName(String name);
}
