// Stand-in for the content engine client API: PropertyDefinition.
package com.fentanix.api.admin;

import com.fentanix.api.collection.IdList;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.PropertySettability;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.util.Id;

/**
 * A property definition's data type, cardinality, settability, template and flags, with setters
 * for the changeable ones.
 */
public interface PropertyDefinition extends EngineObject {
	IdList get_AliasIds();
	Integer get_AuditAs();
	Cardinality get_Cardinality();
	Boolean get_CopyToReservation();
	TypeID get_DataType();
	Boolean get_IsHidden();
	Boolean get_IsNameProperty();
	Boolean get_IsSystemOwned();
	Boolean get_IsValueRequired();
	void set_IsValueRequired(Boolean required);
	Integer get_ModificationAccessRequired();
	Id get_PrimaryId();
	PropertyTemplate get_PropertyTemplate();
	PropertySettability get_Settability();
	void set_Settability(PropertySettability settability);
	String get_SymbolicName();
	void set_AliasIds(IdList ids);
	void set_AuditAs(Integer auditAs);
	void set_CopyToReservation(Boolean copy);
	void set_IsHidden(Boolean hidden);
	void set_IsNameProperty(Boolean value);
	void set_ModificationAccessRequired(Integer access);
}
