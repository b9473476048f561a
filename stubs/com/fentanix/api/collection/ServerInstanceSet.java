// Stand-in for the content engine client API: ServerInstanceSet.
package com.fentanix.api.collection;

public interface ServerInstanceSet extends EngineSet {
}
