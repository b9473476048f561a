// Stand-in for the content engine client API: CmTask.
package com.fentanix.api.core;

public interface CmTask extends Subscribable {
}
