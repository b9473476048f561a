// Stand-in for the content engine client API: CmDatabaseConnectionSet.
package com.fentanix.api.collection;

public interface CmDatabaseConnectionSet extends EngineSet {
}
