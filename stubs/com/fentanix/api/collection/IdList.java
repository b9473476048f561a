// Stand-in for the content engine client API: IdList.
package com.fentanix.api.collection;

public interface IdList extends EngineList {
}
