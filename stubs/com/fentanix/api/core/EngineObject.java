// Stand-in for the content engine client API: EngineObject.
package com.fentanix.api.core;

import com.fentanix.api.property.Properties;
import com.fentanix.api.util.Id;

public interface EngineObject {
	Properties getProperties();
	String getClassName();
	Id get_Id();
	String get_DisplayName();
}
