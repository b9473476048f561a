// Stand-in for the content engine client API: LocalizedStringList.
package com.fentanix.api.collection;

public interface LocalizedStringList extends DependentObjectList {
}
