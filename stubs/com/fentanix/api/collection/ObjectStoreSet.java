// Stand-in for the content engine client API: ObjectStoreSet.
package com.fentanix.api.collection;

public interface ObjectStoreSet extends EngineSet {
}
