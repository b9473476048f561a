// Stand-in for the content engine client API: ClassDefinitionSet.
package com.fentanix.api.collection;

public interface ClassDefinitionSet extends EngineSet {
}
