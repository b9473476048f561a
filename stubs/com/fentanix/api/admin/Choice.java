// Stand-in for the content engine client API: Choice.
package com.fentanix.api.admin;

import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.core.EngineObject;

public interface Choice extends EngineObject {
	com.fentanix.api.collection.ChoiceList get_ChoiceValues();
	LocalizedStringList get_DisplayNames();
}
