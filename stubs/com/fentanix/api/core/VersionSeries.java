// Stand-in for the content engine client API: VersionSeries.
package com.fentanix.api.core;

import com.fentanix.api.collection.VersionableSet;

public interface VersionSeries extends Subscribable {
	VersionableSet get_Versions();
}
