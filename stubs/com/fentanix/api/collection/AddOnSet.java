// Stand-in for the content engine client API: AddOnSet.
package com.fentanix.api.collection;

public interface AddOnSet extends EngineSet {
}
