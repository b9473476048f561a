// Stand-in for the content engine client API: RenditionEngineConnectionSet.
package com.fentanix.api.collection;

public interface RenditionEngineConnectionSet extends EngineSet {
}
