// Stand-in for the content engine client API: EventActionSet.
package com.fentanix.api.collection;

public interface EventActionSet extends EngineSet {
}
