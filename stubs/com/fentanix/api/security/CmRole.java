// Stand-in for the content engine client API: CmRole.
package com.fentanix.api.security;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmRole extends IndependentlyPersistableObject {
}
