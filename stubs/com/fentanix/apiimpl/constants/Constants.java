// Stand-in for the content engine client API: Constants, ids of system classes and properties
// made like those of GuidConstants.
package com.fentanix.apiimpl.constants;

import com.fentanix.api.util.Id;

public final class Constants {
	public static final Id Class_User = Id.named("Class_User");
	public static final Id Class_Group = Id.named("Class_Group");
	public static final Id Class_SecurityPrincipal = Id.named("Class_SecurityPrincipal");
	public static final Id Prop_SearchResults = Id.named("Prop_SearchResults");
	public static final Id Prop_SearchObjectStore = Id.named("Prop_SearchObjectStore");
	public static final Id Prop_AllowStringTruncation = Id.named("Prop_AllowStringTruncation");
	public static final Id Prop_OrderByGroupedProperties = Id.named("Prop_OrderByGroupedProperties");
	public static final Id Prop_SearchExpression = Id.named("Prop_SearchExpression");

	private Constants() {
	}
}
