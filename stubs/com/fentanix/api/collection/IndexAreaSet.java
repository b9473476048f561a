// Stand-in for the content engine client API: IndexAreaSet.
package com.fentanix.api.collection;

public interface IndexAreaSet extends EngineSet {
}
