// Stand-in for the content engine client API: CmTextSearchServerSet.
package com.fentanix.api.collection;

public interface CmTextSearchServerSet extends EngineSet {
}
