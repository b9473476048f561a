// Stand-in for the content engine client API: ChoiceList.
package com.fentanix.api.collection;

public interface ChoiceList extends DependentObjectList {
}
