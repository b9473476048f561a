// Stand-in for the content engine client API: CmS3StorageDevice.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmS3StorageDevice extends IndependentlyPersistableObject {
}
