// Stand-in for the content engine's SQL parser: WITH INCLUDESUBCLASSES or WITH EXCLUDESUBCLASSES after a FROM class.
package com.fentanix.apiimpl.query.parser;

public class WithCondition extends SimpleNode {
	public WithCondition(int id) {
		super(id);
	}

	public Boolean getExcludeSubclasses() {
		return lastToken.kind == QueryParserConstants.EXCLUDESUBCLASSES;
	}
}
