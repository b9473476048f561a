// Stand-in for the content engine's SQL parser: a function written as prefix::name(arguments).
package com.fentanix.apiimpl.query.parser;

public class CustomFunction extends SimpleNode {
	String prefix = "";
	String name;

	public CustomFunction(int id) {
		super(id);
	}

	public String getFunctionName() {
		return name;
	}

	public String getFunctionPrefix() {
		return prefix;
	}
}
