// Stand-in for the content engine's SQL parser: a property name, optionally qualified by a class or alias.
package com.fentanix.apiimpl.query.parser;

public class PropertySpec extends SimpleNode {
	String className = "";
	String property;

	public PropertySpec(int id) {
		super(id);
	}

	/** The qualifying class or alias, or "" when none is given. */
	public String getClassName() {
		return className;
	}

	public String getPropertyName() {
		return property;
	}
}
