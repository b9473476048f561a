// Stand-in for the content engine client API: CmIndexDefinitionList.
package com.fentanix.api.collection;

public interface CmIndexDefinitionList extends DependentObjectList {
}
