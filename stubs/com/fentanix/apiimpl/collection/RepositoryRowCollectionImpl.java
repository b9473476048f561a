// Stand-in for the content engine client API: the rows a search returns, each a Properties of the
// selected columns.
package com.fentanix.apiimpl.collection;

import java.util.List;

public class RepositoryRowCollectionImpl extends AbstractEngineSet {
	public RepositoryRowCollectionImpl(List rows, String continuation) {
		super(rows, continuation);
	}
}
