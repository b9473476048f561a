// Stand-in for the content engine client API: PEConnectionPointSet.
package com.fentanix.api.collection;

public interface PEConnectionPointSet extends EngineSet {
}
