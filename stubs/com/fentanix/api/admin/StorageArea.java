// Stand-in for the content engine client API: StorageArea.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface StorageArea extends IndependentlyPersistableObject {
}
