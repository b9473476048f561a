// Stand-in for the content engine client API: SiteSet.
package com.fentanix.api.collection;

public interface SiteSet extends EngineSet {
}
