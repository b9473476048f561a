// Stand-in for the content engine client API: PropertyTemplateObject.
package com.fentanix.api.admin;

import com.fentanix.api.constants.SecurityProxyType;

public interface PropertyTemplateObject extends PropertyTemplate {
	void set_AllowsForeignObject(Boolean value);
	void set_SecurityProxyType(SecurityProxyType type);
}
