// Stand-in for the content engine client API: ClassSubscription.
package com.fentanix.api.events;

public interface ClassSubscription extends Subscription {
}
