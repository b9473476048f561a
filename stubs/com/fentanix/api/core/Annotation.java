// Stand-in for the content engine client API: Annotation.
package com.fentanix.api.core;

public interface Annotation extends Subscribable {
}
