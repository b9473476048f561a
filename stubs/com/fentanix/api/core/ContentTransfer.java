// Stand-in for the content engine client API: ContentTransfer.
package com.fentanix.api.core;

import java.io.InputStream;

public interface ContentTransfer extends ContentElement {
	InputStream accessContentStream();
	void setCaptureSource(InputStream in);
	Integer get_ContentSize();
	String get_RetrievalName();
	void set_RetrievalName(String name);
}
