// Stand-in for the content engine client API: SearchSQL, the text of a query.
package com.fentanix.api.query;

public class SearchSQL {
	private final String sql;

	public SearchSQL(String sql) {
		this.sql = sql;
	}

	public String toString() {
		return sql;
	}
}
