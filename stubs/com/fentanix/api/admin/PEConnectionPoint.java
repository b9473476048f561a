// Stand-in for the content engine client API: PEConnectionPoint.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface PEConnectionPoint extends IndependentlyPersistableObject {
	IsolatedRegion get_IsolatedRegion();
}
