// Stand-in for the content engine client API: PropertyFilter, which properties a fetch keeps and
// how deep it reads the objects they hold. Sizes and page sizes do not limit anything here.
package com.fentanix.api.property;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilter {
	private Integer maxRecursion;
	private final List<FilterElement> includes = new ArrayList<>(), types = new ArrayList<>();
	private final List<String> excludes = new ArrayList<>();

	public void setMaxRecursion(Integer maxRecursion) {
		this.maxRecursion = maxRecursion;
	}

	public void setMaxRecursion(int maxRecursion) {
		this.maxRecursion = maxRecursion;
	}

	public void setMaxSize(Long maxSize) {
	}

	public void setPageSize(Integer pageSize) {
	}

	public void setLevelDependents(Boolean levelDependents) {
	}

	public void addIncludeProperty(FilterElement e) {
		includes.add(e);
	}

	public void addIncludeType(FilterElement e) {
		types.add(e);
	}

	public void addExcludeProperty(String names) {
		for (String n : names.trim().split("\\s+"))
			excludes.add(n);
	}

	/** Whether a fetch keeps the property: not excluded, and named unless the filter names none (or names types). */
	public boolean isIncluded(String name) {
		if (name.equals("Id")) return true;
		if (excludes.contains(name)) return false;
		if (includes.isEmpty() || !types.isEmpty()) return true;
		for (FilterElement e : includes)
			if (e.names.contains(name)) return true;
		return false;
	}

	/** How many levels of objects below the property a fetch reads. */
	public int getMaxRecursion(String name) {
		for (FilterElement e : includes)
			if (e.names.contains(name) && e.maxRecursion != null) return e.maxRecursion;
		return maxRecursion == null ? 0 : maxRecursion;
	}
}
