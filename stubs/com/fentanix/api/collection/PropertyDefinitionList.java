// Stand-in for the content engine client API: PropertyDefinitionList.
package com.fentanix.api.collection;

public interface PropertyDefinitionList extends DependentObjectList {
}
