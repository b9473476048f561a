// Stand-in for the content engine client API: ListMode, how a saved list property is sent (here
// every saved list replaces the stored one).
package com.fentanix.apiimpl.constants;

public final class ListMode extends EnumConstant {
	public static final ListMode REPLACE = new ListMode(1);

	private ListMode(int value) {
		super(value);
	}
}
