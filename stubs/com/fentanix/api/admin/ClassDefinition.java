// Stand-in for the content engine client API: ClassDefinition.
package com.fentanix.api.admin;

import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.core.Subscribable;
import com.fentanix.api.util.Id;

/**
 * Accessors for a class definition's names, texts, superclass, subclasses and property
 * definitions, plus subclass creation.
 */
public interface ClassDefinition extends Subscribable {
	ClassDefinition createSubclass();
	ClassDefinition createSubclass(Id id);
	Boolean get_AllowsInstances();
	LocalizedStringList get_DescriptiveTexts();
	void set_DescriptiveTexts(LocalizedStringList texts);
	LocalizedStringList get_DisplayNames();
	void set_DisplayNames(LocalizedStringList names);
	ClassDefinitionSet get_ImmediateSubclassDefinitions();
	Boolean get_IsHidden();
	PropertyDefinitionList get_PropertyDefinitions();
	Integer get_ProtectedPropertyCount();
	ClassDefinition get_SuperclassDefinition();
	String get_SymbolicName();
	void set_SymbolicName(String name);
}
