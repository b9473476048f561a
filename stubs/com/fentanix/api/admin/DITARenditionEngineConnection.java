// Stand-in for the content engine client API: DITARenditionEngineConnection.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface DITARenditionEngineConnection extends IndependentlyPersistableObject {
}
