// Stand-in for the content engine client API: CmOpenStackStorageDevice.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmOpenStackStorageDevice extends IndependentlyPersistableObject {
}
