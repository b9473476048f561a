// Stand-in for the content engine client API: Subscribable.
package com.fentanix.api.core;

public interface Subscribable extends IndependentlyPersistableObject {
}
