// Stand-in for the content engine's SQL parser: a function written as name(arguments).
package com.fentanix.apiimpl.query.parser;

public class ExtendedFunction extends SimpleNode {
	String name;

	public ExtendedFunction(int id) {
		super(id);
	}

	public String getFunctionName() {
		return name;
	}
}
