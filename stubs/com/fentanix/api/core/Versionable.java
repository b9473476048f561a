// Stand-in for the content engine client API: Versionable.
package com.fentanix.api.core;

public interface Versionable extends Subscribable {
}
