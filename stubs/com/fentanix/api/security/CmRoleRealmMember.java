// Stand-in for the content engine client API: CmRoleRealmMember.
package com.fentanix.api.security;

public interface CmRoleRealmMember extends CmRoleMember {
	Realm get_MemberRealm();
}
