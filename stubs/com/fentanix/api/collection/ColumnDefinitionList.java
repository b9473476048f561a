// Stand-in for the content engine client API: ColumnDefinitionList.
package com.fentanix.api.collection;

public interface ColumnDefinitionList extends DependentObjectList {
}
