// Stand-in for the content engine client API: ContentCacheArea.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface ContentCacheArea extends IndependentlyPersistableObject {
}
