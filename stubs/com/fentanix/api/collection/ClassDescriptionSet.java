// Stand-in for the content engine client API: ClassDescriptionSet.
package com.fentanix.api.collection;

public interface ClassDescriptionSet extends EngineSet {
}
