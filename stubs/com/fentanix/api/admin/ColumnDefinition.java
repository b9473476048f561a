// Stand-in for the content engine client API: ColumnDefinition.
package com.fentanix.api.admin;

import com.fentanix.api.core.EngineObject;

public interface ColumnDefinition extends EngineObject {
	void set_IsSingleIndexed(Boolean indexed);
}
