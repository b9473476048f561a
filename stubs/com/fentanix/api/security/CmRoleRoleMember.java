// Stand-in for the content engine client API: CmRoleRoleMember.
package com.fentanix.api.security;

public interface CmRoleRoleMember extends CmRoleMember {
	CmRole get_MemberRole();
}
