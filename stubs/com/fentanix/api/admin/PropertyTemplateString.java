// Stand-in for the content engine client API: PropertyTemplateString.
package com.fentanix.api.admin;

import com.fentanix.api.security.MarkingSet;

public interface PropertyTemplateString extends PropertyTemplate {
	void set_MarkingSet(MarkingSet markingSet);
	void set_MaximumLengthString(Integer length);
	void set_UsesLongColumn(Boolean value);
}
