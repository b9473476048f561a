// Stand-in for the content engine client API: ContentElement.
package com.fentanix.api.core;

public interface ContentElement extends EngineObject {
	String get_ContentType();
	void set_ContentType(String type);
}
