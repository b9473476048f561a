// Stand-in for the content engine client API: ContentElementList.
package com.fentanix.api.collection;

public interface ContentElementList extends DependentObjectList {
}
