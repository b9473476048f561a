// Stand-in for the content engine client API: IndependentObjectSet.
package com.fentanix.api.collection;

public interface IndependentObjectSet extends EngineSet {
}
