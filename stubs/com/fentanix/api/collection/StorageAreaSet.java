// Stand-in for the content engine client API: StorageAreaSet.
package com.fentanix.api.collection;

public interface StorageAreaSet extends EngineSet {
}
