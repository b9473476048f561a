// Stand-in for the content engine client API: a list that remembers its items as they were when
// it was read, so that they can still be found after the list has changed.
package com.fentanix.apiimpl.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SubListImpl extends ListImpl {
	private final List originalList;

	public SubListImpl(Collection items) {
		super(items);
		originalList = new ArrayList(items);
	}

	public List getOriginalList() {
		return originalList;
	}
}
