// Stand-in for the content engine client API: CmTextSearchIndexArea.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmTextSearchIndexArea extends IndependentlyPersistableObject {
	void set_AffinityGroup(IndependentObject group);
}
