// Stand-in for the content engine client API: CmAdvancedStorageArea.
package com.fentanix.api.admin;

public interface CmAdvancedStorageArea extends StorageArea {
}
