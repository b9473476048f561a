// Stand-in for the content engine client API: ClassDescription.
package com.fentanix.api.meta;

import com.fentanix.api.collection.ClassDescriptionSet;
import com.fentanix.api.core.IndependentObject;

public interface ClassDescription extends IndependentObject {
	ClassDescriptionSet get_ImmediateSubclassDescriptions();
	ClassDescription get_SuperclassDescription();
	String get_SymbolicName();
}
