// Stand-in for the content engine client API: CmRecoveryItem.
package com.fentanix.api.util;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmRecoveryItem extends IndependentlyPersistableObject {
	void recover();
}
