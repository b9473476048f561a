// Stand-in for the content engine client API: ContentCacheAreaSet.
package com.fentanix.api.collection;

public interface ContentCacheAreaSet extends EngineSet {
}
