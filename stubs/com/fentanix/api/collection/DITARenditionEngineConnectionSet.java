// Stand-in for the content engine client API: DITARenditionEngineConnectionSet.
package com.fentanix.api.collection;

public interface DITARenditionEngineConnectionSet extends EngineSet {
}
