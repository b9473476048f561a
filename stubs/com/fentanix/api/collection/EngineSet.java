// Stand-in for the content engine client API: EngineSet, a set of independent objects.
package com.fentanix.api.collection;

public interface EngineSet extends EngineCollection {
	boolean isEmpty();
}
