// Stand-in for the content engine client API: a set of objects, or one page of a longer one with
// the continuation that gives the next page.
package com.fentanix.apiimpl.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractEngineSet {
	protected final List items;
	private final String continuation;

	protected AbstractEngineSet(List items, String continuation) {
		this.items = new ArrayList(items);
		this.continuation = continuation;
	}

	public Iterator iterator() {
		return items.iterator();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public String getContinuation() {
		return continuation;
	}

	/** Every page here is complete, so there is never an error to report. */
	public Throwable getTraversalError() {
		return null;
	}
}
