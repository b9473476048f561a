// Stand-in for the content engine client API: VirtualServer.
package com.fentanix.api.admin;

import com.fentanix.api.collection.ServerInstanceSet;
import com.fentanix.api.core.IndependentlyPersistableObject;

public interface VirtualServer extends IndependentlyPersistableObject {
	ServerInstanceSet get_ServerInstances();
}
