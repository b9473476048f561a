// Stand-in for the content engine client API: GuidConstants, the ids of system classes and
// properties. The stand-in makes each id from the constant's name (Id.named), and its metadata uses
// the same ids, so a constant always names the class or property of that name.
package com.fentanix.api.constants;

import com.fentanix.api.util.Id;

public final class GuidConstants {
	public static final Id Class_Annotation = Id.named("Class_Annotation");
	public static final Id Class_CancelCheckoutEvent = Id.named("Class_CancelCheckoutEvent");
	public static final Id Class_ChangeClassEvent = Id.named("Class_ChangeClassEvent");
	public static final Id Class_ChangeStateEvent = Id.named("Class_ChangeStateEvent");
	public static final Id Class_CheckinEvent = Id.named("Class_CheckinEvent");
	public static final Id Class_CheckoutEvent = Id.named("Class_CheckoutEvent");
	public static final Id Class_ClassSubscription = Id.named("Class_ClassSubscription");
	public static final Id Class_ClassifyCompleteEvent = Id.named("Class_ClassifyCompleteEvent");
	public static final Id Class_CmTask = Id.named("Class_CmTask");
	public static final Id Class_CreationEvent = Id.named("Class_CreationEvent");
	public static final Id Class_CustomEvent = Id.named("Class_CustomEvent");
	public static final Id Class_CustomObject = Id.named("Class_CustomObject");
	public static final Id Class_DemoteVersionEvent = Id.named("Class_DemoteVersionEvent");
	public static final Id Class_DocumentClassificationAction = Id.named("Class_DocumentClassificationAction");
	public static final Id Class_DocumentLifecycleAction = Id.named("Class_DocumentLifecycleAction");
	public static final Id Class_DocumentLifecyclePolicy = Id.named("Class_DocumentLifecyclePolicy");
	public static final Id Class_DynamicReferentialContainmentRelationship = Id.named("Class_DynamicReferentialContainmentRelationship");
	public static final Id Class_EventAction = Id.named("Class_EventAction");
	public static final Id Class_FileEvent = Id.named("Class_FileEvent");
	public static final Id Class_Folder = Id.named("Class_Folder");
	public static final Id Class_FreezeEvent = Id.named("Class_FreezeEvent");
	public static final Id Class_GetContentEvent = Id.named("Class_GetContentEvent");
	public static final Id Class_InstanceSubscription = Id.named("Class_InstanceSubscription");
	public static final Id Class_Link = Id.named("Class_Link");
	public static final Id Class_LockEvent = Id.named("Class_LockEvent");
	public static final Id Class_ObjectChangeEvent = Id.named("Class_ObjectChangeEvent");
	public static final Id Class_PromoteVersionEvent = Id.named("Class_PromoteVersionEvent");
	public static final Id Class_PublishCompleteEvent = Id.named("Class_PublishCompleteEvent");
	public static final Id Class_PublishRequestEvent = Id.named("Class_PublishRequestEvent");
	public static final Id Class_ReferentialContainmentRelationship = Id.named("Class_ReferentialContainmentRelationship");
	public static final Id Class_RetrievalEvent = Id.named("Class_RetrievalEvent");
	public static final Id Class_TakeFederatedOwnershipEvent = Id.named("Class_TakeFederatedOwnershipEvent");
	public static final Id Class_UnfileEvent = Id.named("Class_UnfileEvent");
	public static final Id Class_UnlockEvent = Id.named("Class_UnlockEvent");
	public static final Id Class_UpdateEvent = Id.named("Class_UpdateEvent");
	public static final Id Class_UpdateSecurityEvent = Id.named("Class_UpdateSecurityEvent");
	public static final Id Class_VersionSeries = Id.named("Class_VersionSeries");
	public static final Id Prop_Permissions = Id.named("Prop_Permissions");

	private GuidConstants() {
	}
}
