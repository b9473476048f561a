// Stand-in for the content engine client API: VirtualServerSet.
package com.fentanix.api.collection;

public interface VirtualServerSet extends EngineSet {
}
