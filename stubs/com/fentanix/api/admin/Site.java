// Stand-in for the content engine client API: Site.
package com.fentanix.api.admin;

import com.fentanix.api.collection.VirtualServerSet;
import com.fentanix.api.core.IndependentlyPersistableObject;

public interface Site extends IndependentlyPersistableObject {
	VirtualServerSet get_VirtualServers();
}
