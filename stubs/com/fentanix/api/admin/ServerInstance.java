// Stand-in for the content engine client API: ServerInstance.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface ServerInstance extends IndependentlyPersistableObject {
}
