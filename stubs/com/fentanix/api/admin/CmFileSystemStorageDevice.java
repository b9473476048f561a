// Stand-in for the content engine client API: CmFileSystemStorageDevice.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface CmFileSystemStorageDevice extends IndependentlyPersistableObject {
}
