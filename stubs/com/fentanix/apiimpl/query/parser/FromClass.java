// Stand-in for the content engine's SQL parser: a class of the FROM clause.
package com.fentanix.apiimpl.query.parser;

public class FromClass extends SimpleNode {
	String alias = "";

	public FromClass(int id) {
		super(id);
	}

	/** The class's alias, or "" when none is given. */
	public String getClassAlias() {
		return alias;
	}
}
