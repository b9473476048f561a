// Stand-in for the content engine client API: AddOn.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

import java.io.InputStream;

public interface AddOn extends IndependentlyPersistableObject {
	InputStream accessImportDataStream();
	InputStream accessPreImportScriptStream();
	InputStream accessPostImportScriptStream();
	String get_ScriptType();
}
