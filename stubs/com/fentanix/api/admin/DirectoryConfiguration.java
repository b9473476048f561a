// Stand-in for the content engine client API: DirectoryConfiguration.
package com.fentanix.api.admin;

import com.fentanix.api.core.EngineObject;

public interface DirectoryConfiguration extends EngineObject {
}
