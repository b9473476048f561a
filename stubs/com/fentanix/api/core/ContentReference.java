// Stand-in for the content engine client API: ContentReference.
package com.fentanix.api.core;

public interface ContentReference extends ContentElement {
	String get_ContentLocation();
	void set_ContentLocation(String location);
}
