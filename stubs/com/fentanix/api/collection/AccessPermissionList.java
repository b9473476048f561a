// Stand-in for the content engine client API: AccessPermissionList.
package com.fentanix.api.collection;

public interface AccessPermissionList extends DependentObjectList {
}
