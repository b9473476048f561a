// Stand-in for the content engine client API: BinaryList.
package com.fentanix.api.collection;

public interface BinaryList extends EngineList {
}
