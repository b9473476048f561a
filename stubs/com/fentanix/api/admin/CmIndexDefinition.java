// Stand-in for the content engine client API: CmIndexDefinition.
package com.fentanix.api.admin;

import com.fentanix.api.core.EngineObject;

public interface CmIndexDefinition extends EngineObject {
}
