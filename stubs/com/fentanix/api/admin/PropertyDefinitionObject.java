// Stand-in for the content engine client API: PropertyDefinitionObject.
package com.fentanix.api.admin;

import com.fentanix.api.constants.DeletionAction;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.util.Id;

/**
 * Object property deletion action, reflective property, required class and target access.
 */
public interface PropertyDefinitionObject extends PropertyDefinition {
	DeletionAction get_DeletionAction();
	void set_DeletionAction(DeletionAction action);
	Id get_ReflectivePropertyId();
	void set_ReflectivePropertyId(Id id);
	Id get_RequiredClassId();
	void set_RequiredClassId(Id id);
	Integer get_TargetAccessRequired();
	void set_TargetAccessRequired(Integer access);
	void set_PropertyDefaultObject(IndependentObject value);
}
