// Stand-in for the content engine client API: CmRolePrincipalMember.
package com.fentanix.api.security;

public interface CmRolePrincipalMember extends CmRoleMember {
	SecurityPrincipal get_MemberPrincipal();
}
