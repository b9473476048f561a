// Stand-in for the content engine's SQL parser: base of the parse tree's nodes, with the tokens each node spans.
package com.fentanix.apiimpl.query.parser;

public class SimpleNode implements Node {
	protected Node parent;
	protected Node[] children;
	protected int id;
	protected Token firstToken;
	protected Token lastToken;

	public SimpleNode(int i) {
		id = i;
	}

	public SimpleNode(QueryParser p, int i) {
		this(i);
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			children = new Node[i + 1];
		} else if (i >= children.length) {
			children = java.util.Arrays.copyOf(children, i + 1);
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		return children == null ? 0 : children.length;
	}

	public int getId() {
		return id;
	}

	public void jjtSetFirstToken(Token t) {
		firstToken = t;
	}

	public void jjtSetLastToken(Token t) {
		lastToken = t;
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public Token getLastToken() {
		return lastToken;
	}

	/** The node's source text: its tokens, separated by single spaces. */
	public String getText() {
		StringBuilder b = new StringBuilder(firstToken.image);
		for (Token t = firstToken; t != lastToken; t = t.next) {
			b.append(' ').append(t.next.image);
		}
		return b.toString();
	}

	public String toString() {
		return QueryParserTreeConstants.jjtNodeName[id];
	}
}
