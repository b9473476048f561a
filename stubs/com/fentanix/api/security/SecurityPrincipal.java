// Stand-in for the content engine client API: SecurityPrincipal.
package com.fentanix.api.security;

import com.fentanix.api.core.IndependentObject;

public interface SecurityPrincipal extends IndependentObject {
}
