// Stand-in for the content engine client API: ClassWorkflowSubscription.
package com.fentanix.api.events;

public interface ClassWorkflowSubscription extends ClassSubscription {
}
