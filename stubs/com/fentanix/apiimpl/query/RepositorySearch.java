// Stand-in for the content engine client API: a query over object stores and the filter for the
// objects it returns.
package com.fentanix.apiimpl.query;

import com.fentanix.api.property.PropertyFilter;

public class RepositorySearch {
	private String sql;
	private PropertyFilter filter;

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}

	public void setPropertyFilter(PropertyFilter filter) {
		this.filter = filter;
	}

	public PropertyFilter getPropertyFilter() {
		return filter;
	}
}
