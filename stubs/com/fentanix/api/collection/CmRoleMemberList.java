// Stand-in for the content engine client API: CmRoleMemberList.
package com.fentanix.api.collection;

public interface CmRoleMemberList extends DependentObjectList {
}
