// Stand-in for the content engine client API: VersionableClassDefinition.
package com.fentanix.api.admin;

public interface VersionableClassDefinition extends ClassDefinition {
}
