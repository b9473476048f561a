// Stand-in for the content engine client API: EventAction.
package com.fentanix.api.events;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface EventAction extends IndependentlyPersistableObject {
}
