// Stand-in for the content engine client API: Subscription.
package com.fentanix.api.events;

import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.api.core.Subscribable;
import com.fentanix.api.meta.ClassDescription;

public interface Subscription extends IndependentlyPersistableObject {
	ClassDescription get_ClassDescription();
	Subscribable get_SubscriptionTarget();
}
