// Stand-in for the content engine client API: UpdatingBatch, saves several objects together, all
// or none.
package com.fentanix.api.core;

import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.apiimpl.core.Engine;

import java.util.ArrayList;
import java.util.List;

public class UpdatingBatch {
	private final RefreshMode mode;
	private final List<IndependentlyPersistableObject> objects = new ArrayList<>();

	private UpdatingBatch(RefreshMode mode) {
		this.mode = mode;
	}

	public static UpdatingBatch createUpdatingBatchInstance(Domain domain, RefreshMode mode) {
		return new UpdatingBatch(mode);
	}

	/**
	 * Ignores the filter, which the real API uses to choose properties refreshed after saving.
	 */
	public void add(IndependentlyPersistableObject o, PropertyFilter filter) {
		objects.add(o);
	}

	public void updateBatch() {
		Engine.saveAll(objects, mode == RefreshMode.REFRESH);
	}
}
