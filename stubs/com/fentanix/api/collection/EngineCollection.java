// Stand-in for the content engine client API: EngineCollection, what every set and list offers.
package com.fentanix.api.collection;

import java.util.Iterator;

public interface EngineCollection {
	Iterator iterator();
}
