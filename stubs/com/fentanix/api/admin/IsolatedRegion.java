// Stand-in for the content engine client API: IsolatedRegion.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface IsolatedRegion extends IndependentlyPersistableObject {
	Integer get_IsolatedRegionNumber();
}
