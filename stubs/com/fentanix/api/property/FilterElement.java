// Stand-in for the content engine client API: FilterElement, the properties (or types) a property
// filter names, with their recursion depth.
package com.fentanix.api.property;

import java.util.Arrays;
import java.util.List;

public class FilterElement {
	final Integer maxRecursion;
	final List<String> names;

	public FilterElement(Integer maxRecursion, Long maxSize, Boolean levelDependents, String value, Integer pageSize) {
		this.maxRecursion = maxRecursion;
		names = Arrays.asList(value.trim().split("\\s+"));
	}
}
