// Stand-in for the content engine client API: RenditionEngineConnection.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface RenditionEngineConnection extends IndependentlyPersistableObject {
}
