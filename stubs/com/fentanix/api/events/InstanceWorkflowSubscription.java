// Stand-in for the content engine client API: InstanceWorkflowSubscription.
package com.fentanix.api.events;

public interface InstanceWorkflowSubscription extends Subscription {
}
