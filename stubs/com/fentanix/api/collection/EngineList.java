// Stand-in for the content engine client API: EngineList.
package com.fentanix.api.collection;

public interface EngineList extends EngineCollection, java.util.List {
}
