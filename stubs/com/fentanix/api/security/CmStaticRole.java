// Stand-in for the content engine client API: CmStaticRole.
package com.fentanix.api.security;

import com.fentanix.api.collection.CmRoleMemberList;

public interface CmStaticRole extends CmRole {
	CmRoleMemberList get_RoleMembers();
}
