// Stand-in for the content engine client API: VersionableSet.
package com.fentanix.api.collection;

public interface VersionableSet extends EngineSet {
}
