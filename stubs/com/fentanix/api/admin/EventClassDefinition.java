// Stand-in for the content engine client API: EventClassDefinition.
package com.fentanix.api.admin;

public interface EventClassDefinition extends ClassDefinition {
}
