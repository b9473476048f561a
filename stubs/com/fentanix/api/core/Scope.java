// Stand-in for the content engine client API: Scope.
package com.fentanix.api.core;

public interface Scope {
}
