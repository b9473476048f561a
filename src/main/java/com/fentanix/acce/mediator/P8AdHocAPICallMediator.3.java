/*
 * Builds a flat JSON list of the event classes a subscription may offer for a given target object
 * or class. getSubscriptionEventList loads the target and reduces it to boolean flags. It then
 * walks the immediate subclasses of ObjectChangeEvent and RetrievalEvent and applies a rule per
 * event class that combines those flags with the subscription type. Each accepted event is turned
 * into JSON by eventToJSONObject, and DisplayAvailListRecursive appends its whole subclass tree,
 * so parents always come before their descendants. getDomain, getSubscriptionType, isSubclassOf
 * and GetEngineObjectAsJson are inherited from P8BaseMediator.
 */
package com.fentanix.acce.mediator;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.EventClassDefinition;
import com.fentanix.api.admin.VersionableClassDefinition;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.constants.GuidConstants;
import com.fentanix.api.core.Annotation;
import com.fentanix.api.core.CmTask;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.VersionSeries;
import com.fentanix.api.core.Versionable;
import com.fentanix.api.events.EventAction;
import com.fentanix.api.util.Id;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import java.util.Iterator;

public class P8AdHocAPICallMediator extends P8BaseMediator
{
	/**
	 * Event class Ids are converted to strings once, so each loop step compares strings; this
	 * works because eventCd.get_Id().toString() produces the same Id string form.
	 */
	private static String GUID_UpdateSecurityEvent = GuidConstants.Class_UpdateSecurityEvent.toString();
	private static String GUID_CustomEvent = GuidConstants.Class_CustomEvent.toString();
	private static String GUID_CheckinEvent = GuidConstants.Class_CheckinEvent.toString();
	private static String GUID_CheckoutEvent = GuidConstants.Class_CheckoutEvent.toString();
	private static String GUID_CancelCheckoutEvent = GuidConstants.Class_CancelCheckoutEvent.toString();
	private static String GUID_PromoteVersionEvent = GuidConstants.Class_PromoteVersionEvent.toString();
	private static String GUID_DemoteVersionEvent = GuidConstants.Class_DemoteVersionEvent.toString();
	private static String GUID_ChangeStateEvent = GuidConstants.Class_ChangeStateEvent.toString();
	private static String GUID_ClassifyCompleteEvent = GuidConstants.Class_ClassifyCompleteEvent.toString();
	private static String GUID_PublishRequestEvent = GuidConstants.Class_PublishRequestEvent.toString();
	private static String GUID_PublishCompleteEvent = GuidConstants.Class_PublishCompleteEvent.toString();
	private static String GUID_TakeFederatedOwnershipEvent = GuidConstants.Class_TakeFederatedOwnershipEvent.toString();
	private static String GUID_FileEvent = GuidConstants.Class_FileEvent.toString();
	private static String GUID_UnfileEvent = GuidConstants.Class_UnfileEvent.toString();
	private static String GUID_CreationEvent = GuidConstants.Class_CreationEvent.toString();
	private static String GUID_ChangeClassEvent = GuidConstants.Class_ChangeClassEvent.toString();
	private static String GUID_FreezeEvent = GuidConstants.Class_FreezeEvent.toString();
	private static String GUID_LockEvent = GuidConstants.Class_LockEvent.toString();
	private static String GUID_UnlockEvent = GuidConstants.Class_UnlockEvent.toString();
	private static String GUID_UpdateEvent = GuidConstants.Class_UpdateEvent.toString();
	
	/**
	 * Checked only in the RetrievalEvent loop, not against ObjectChangeEvent subclasses.
	 */
	private static String GUID_GetContentEvent = GuidConstants.Class_GetContentEvent.toString();
	

	/**
	* Fetches the set of event class definitions that are relevant to the given target object.
	* If subType is null, the subscription type is determined from the subscription object.
	*/
	private JSONArray getSubscriptionEventList(String osId, String subType, String classId, String objId, String subObjId) {
		// Collects every accepted event in visiting order; it is returned as is, and may be empty
		// if no rule matches.
		JSONArray sArray = new JSONArray();

		try {

			JSONObject obj = null;
			EventClassDefinition ecd = null;
			ObjectStore os = Factory.ObjectStore.getInstance(this.getDomain(), new Id(osId));

			// With no explicit type, subObjId must name an existing subscription whose type is
			// then looked up.
			if (subType == null) {
				subType = this.getSubscriptionType(osId, subObjId);
			}
			// A type other than these three leaves all three flags false, so the rules behave as
			// for a non-single-instance, non-all-versions subscription.
			boolean bAllInstanceClass = subType.equals("AllInstances");
			boolean bInstanceObject = subType.equals("SingleInstance");
			boolean bAllVersion = subType.equals("AllVersions");

			// objId may identify either an instance or a class definition; classId only selects
			// the class used to fetch it.
			IndependentObject iObj = os.getObject(classId, new Id(objId));

			// Handled trigger targets: Versionable, VersionSeries, Annotation, Folder, Task,
			// and class definitions of any of these types.

			// Set multi-condition checks as boolean flags in advance
			boolean bTargetObjIsVersionable = false;
			boolean bTargetObjIsClass = false; // class of any type
			boolean bTargetObjIsDocument = false;
			boolean bTargetObjIsFolder = false;
			boolean bTargetObjIsTask = false;
			boolean bTargetObjIsVersionSeries = false;
			boolean bTargetObjIsAnnotation = false;

			// Order matters here: VersionableClassDefinition is tested first, and each later
			// isSubclassOf test is a separate lookup. A class matching none of them leaves only
			// bTargetObjIsClass set, which still qualifies for the unrestricted events.
			if (iObj instanceof ClassDefinition) {
				bTargetObjIsClass = true;
				if (iObj instanceof VersionableClassDefinition){
					bTargetObjIsVersionable = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_Folder)){
					bTargetObjIsFolder = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_VersionSeries)){
					bTargetObjIsVersionSeries = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_CmTask)){
					bTargetObjIsTask = true;
				}
				else if (isSubclassOf(osId,objId,GuidConstants.Class_Annotation)){
					bTargetObjIsAnnotation = true;
				}
			}
			else if (iObj instanceof Versionable) {
				// A Versionable instance sets both flags, which the Freeze, ChangeClass and
				// content rules depend on.
				bTargetObjIsVersionable = true;
				bTargetObjIsDocument = true;
			}
			else if (iObj instanceof Folder) {
				bTargetObjIsFolder = true;
			}
			else if (iObj instanceof CmTask) {
				bTargetObjIsTask = true;
			}
			else if (iObj instanceof VersionSeries) {
				bTargetObjIsVersionSeries = true;
			}
			else if (iObj instanceof Annotation) {
				bTargetObjIsAnnotation = true;
			}

			// Only immediate subclasses are matched against the GUIDs below; deeper classes are
			// reached only through the recursion after their parent is accepted.
			Id objectChangeEventId = GuidConstants.Class_ObjectChangeEvent;
			ClassDefinition changeEventClass = (ClassDefinition)os.getObject("ClassDefinition", objectChangeEventId);

			// Fetches the property before reading it, so the subclass set is populated before it
			// is read.
			changeEventClass.fetchProperty("ImmediateSubclassDefinitions", null);
			ClassDefinitionSet changeEventClassSet = (ClassDefinitionSet)changeEventClass.get_ImmediateSubclassDefinitions();
			Iterator<EventAction> itChangeEventClassSet = changeEventClassSet.iterator();
					
			while (itChangeEventClassSet.hasNext()) {
				// Elements of the set are class definitions, so they are cast on each step.
				ClassDefinition eventCd = (ClassDefinition)itChangeEventClassSet.next();
				String evtId = (String)eventCd.get_Id().toString();
				eventCd.get_DisplayName();

				// Example: a VersionSeries class target with subType "AllInstances" is skipped,
				// while the same class with "SingleInstance" is offered.
				if (evtId.equals(GUID_UpdateSecurityEvent)) {
					//
					// UpdateSecurityEvent
					//
					if ((bTargetObjIsVersionSeries && !bTargetObjIsClass) || (bTargetObjIsVersionSeries && bTargetObjIsClass && bAllInstanceClass)) {
						// Not offered for version series instances, nor for version series classes with the all-instances option
						continue; // Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_CustomEvent))  {
					// No options for custom events on all versions
					if (!bAllVersion) {
						// The CustomEvent class itself is never added, only its descendants, and
						// none at all for "AllVersions".
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if ( (evtId.equals (GUID_CheckinEvent)) || (evtId.equals (GUID_CheckoutEvent))
							|| (evtId.equals (GUID_CancelCheckoutEvent)) || (evtId.equals (GUID_PromoteVersionEvent))
							|| (evtId.equals (GUID_DemoteVersionEvent)) ) {
					// CheckinEvent, CheckoutEvent, CancelCheckoutEvent, PromoteVersionEvent, DemoteVersionEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsVersionSeries)&&(!bInstanceObject || !bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ChangeStateEvent)) {
					// ChangeStateEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsVersionSeries || bTargetObjIsTask) && !(bInstanceObject && bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ClassifyCompleteEvent) || evtId.equals (GUID_PublishRequestEvent)
							|| evtId.equals (GUID_PublishCompleteEvent) || evtId.equals (GUID_TakeFederatedOwnershipEvent)){
					// ClassifyCompleteEvent, PublishRequestEvent, PublishCompleteEvent, TakeFederatedOwnershipEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable) && !(bInstanceObject && bTargetObjIsClass)) {
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_FileEvent) || evtId.equals (GUID_UnfileEvent)) {
					// FileEvent, UnfileEvent
					if (bTargetObjIsFolder && !(bInstanceObject && bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_CreationEvent)) {
					// CreationEvent
					if (!bInstanceObject){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
				else if (evtId.equals (GUID_ChangeClassEvent)) {
					// ChangeClassEvent
					if ((bInstanceObject && bTargetObjIsClass) || !bTargetObjIsVersionable){
						continue; //Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_FreezeEvent) ) {
					// FreezeEvent
					if ((bInstanceObject && bTargetObjIsClass) || (!bTargetObjIsDocument && !bTargetObjIsVersionable)){
						continue; //Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if ( evtId.equals (GUID_LockEvent) || evtId.equals (GUID_UnlockEvent) ) {
					// LockEvent, UnlockEvent
					if (( (bInstanceObject && bTargetObjIsClass) || bTargetObjIsVersionSeries)){
						continue; // Do Nothing  
					}
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
				else if (evtId.equals (GUID_UpdateEvent)) {
					// Uses the same exclusion as UpdateSecurityEvent.
					if ((bTargetObjIsVersionSeries && !bTargetObjIsClass) || (bTargetObjIsVersionSeries && bTargetObjIsClass && bAllInstanceClass)) {
						// Not offered for version series instances, nor for version series classes with the all-instances option
						continue; // Do Nothing
					}
					sArray.add(eventToJSONObject(eventCd) );
					DisplayAvailListRecursive(eventCd, sArray);
				}
				//all other events are offered regardless of the target object
				else {
					sArray.add(eventToJSONObject(eventCd));
					DisplayAvailListRecursive(eventCd, sArray);
				}
			}
            
			// Only GetContentEvent is considered among retrieval events; every other
			// RetrievalEvent subclass is never added.
			Id objectRetrievalEventId = GuidConstants.Class_RetrievalEvent;
			ClassDefinition retrievalEventClass = (ClassDefinition)os.getObject("ClassDefinition", objectRetrievalEventId);

			retrievalEventClass.fetchProperty("ImmediateSubclassDefinitions", null);
			ClassDefinitionSet retrievalEventClassSet = (ClassDefinitionSet)retrievalEventClass.get_ImmediateSubclassDefinitions();
			Iterator<EventAction> itRetrievalEventClassSet = retrievalEventClassSet.iterator();
						
			while (itRetrievalEventClassSet.hasNext()) {
				ClassDefinition eventCd = (ClassDefinition)itRetrievalEventClassSet.next();
				String evtId = (String)eventCd.get_Id().toString();
				eventCd.get_DisplayName();

				if (evtId.equals(GUID_GetContentEvent)){
					// GetContentEvent
					if ((bTargetObjIsDocument || bTargetObjIsVersionable || bTargetObjIsAnnotation) && (!bInstanceObject || !bTargetObjIsClass)){
						sArray.add(eventToJSONObject(eventCd));
						DisplayAvailListRecursive(eventCd, sArray);
					}
				}
			}
			
			return sArray;
		}
		catch (Exception e) {
			// Any failure, including a null subType left after the lookup, is rethrown unchecked
			// and the partial array is discarded.
			throw new RuntimeException(e);
		}
	}

    
    /**
     * Produces the five keys that each list entry carries; EventEngineObj holds the result of
     * GetEngineObjectAsJson for the same class.
     */
    private JSONObject eventToJSONObject(final ClassDefinition eventCd) {
        final JSONObject obj = new JSONObject();
        obj.put("Name",               eventCd.get_Name());
        obj.put("SymbolicName",       eventCd.get_SymbolicName());
        obj.put("DisplayName",        eventCd.get_DisplayName());
        obj.put("Id",                 eventCd.get_Id().toString());
        obj.put("EventEngineObj",     GetEngineObjectAsJson(eventCd));
        return obj;
    }

    
    /**
     * Walks the subclass tree depth-first, appending each descendant before its own children but
     * never eventCd itself. Callers add eventCd first, so the array reads parent, child,
     * grandchild and so on. Recursion depth equals the depth of the class hierarchy.
     */
    private void DisplayAvailListRecursive(final ClassDefinition eventCd, final JSONArray sArray) {
        try {
            ClassDefinitionSet classSet = (ClassDefinitionSet)eventCd.get_ImmediateSubclassDefinitions();
            Iterator<EventAction> it = classSet.iterator();
            while (it.hasNext()) {
                ClassDefinition subClass = (ClassDefinition)it.next();
                sArray.add(eventToJSONObject(subClass));
                DisplayAvailListRecursive(subClass, sArray); 
            }
        }
        catch (Exception ex) {
            // A failure at any depth aborts the whole listing, wrapped as unchecked.
            throw new RuntimeException(ex);
        }
    }

}
