// Stand-in for the content engine client API: Document.
package com.fentanix.api.core;

import com.fentanix.api.collection.ContentElementList;

import java.io.InputStream;

public interface Document extends Versionable {
	VersionSeries get_VersionSeries();
	InputStream accessContentStream(int index);
	Double get_ContentSize();
	Boolean get_IsCurrentVersion();
	Integer get_MajorVersionNumber();
	Integer get_MinorVersionNumber();
	String get_MimeType();
	ContentElementList get_ContentElements();
}
