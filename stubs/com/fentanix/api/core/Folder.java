// Stand-in for the content engine client API: Folder.
package com.fentanix.api.core;

public interface Folder extends Subscribable {
}
