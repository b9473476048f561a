// Stand-in for the content engine client API: PropertyDefinitionDateTime.
package com.fentanix.api.admin;

import java.util.Date;

/**
 * Default and bounding dates of a date property.
 */
public interface PropertyDefinitionDateTime extends PropertyDefinition {
	Date get_PropertyDefaultDateTime();
	Date get_PropertyMaximumDateTime();
	Date get_PropertyMinimumDateTime();
	void set_PropertyDefaultDateTime(Date value);
	void set_PropertyMaximumDateTime(Date value);
	void set_PropertyMinimumDateTime(Date value);
}
