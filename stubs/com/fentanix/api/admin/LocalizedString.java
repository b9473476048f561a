// Stand-in for the content engine client API: LocalizedString.
package com.fentanix.api.admin;

import com.fentanix.api.core.EngineObject;

public interface LocalizedString extends EngineObject {
	String get_LocaleName();
	void set_LocaleName(String name);
	String get_LocalizedText();
	void set_LocalizedText(String text);
}
