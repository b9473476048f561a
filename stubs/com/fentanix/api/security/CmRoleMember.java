// Stand-in for the content engine client API: CmRoleMember.
package com.fentanix.api.security;

import com.fentanix.api.core.EngineObject;

public interface CmRoleMember extends EngineObject {
}
