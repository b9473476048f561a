// Stand-in for the content engine client API: MarkingSet.
package com.fentanix.api.security;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface MarkingSet extends IndependentlyPersistableObject {
}
