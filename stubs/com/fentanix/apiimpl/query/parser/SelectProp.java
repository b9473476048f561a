// Stand-in for the content engine's SQL parser: a column of the SELECT list.
package com.fentanix.apiimpl.query.parser;

public class SelectProp extends SimpleNode {
	String alias;

	public SelectProp(int id) {
		super(id);
	}

	/** The column's alias; when none is given, the name of the column's first property ("" if it has none). */
	public String getAlias() {
		if (alias != null) {
			return alias;
		}
		SimpleNode n = this;
		while (!(n instanceof PropertySpec) && n.jjtGetNumChildren() > 0) {
			n = (SimpleNode) n.jjtGetChild(0);
		}
		return n instanceof PropertySpec ? ((PropertySpec) n).getPropertyName() : "";
	}
}
