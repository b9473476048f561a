// Stand-in for the content engine client API: DependentObjectList.
package com.fentanix.api.collection;

public interface DependentObjectList extends EngineList {
}
