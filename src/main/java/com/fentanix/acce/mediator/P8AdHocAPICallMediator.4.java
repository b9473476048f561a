/*
 * Builds a JSON array describing the event classes that can be subscribed to for one class
 * definition in a Content Engine object store. The single method fetches the object store and
 * class definition, then fetches system event class definitions by symbolic name. It keeps an
 * event only when the class is versionable or descends from particular base classes, as decided by
 * the inherited isSubclassOf helper. Custom events gathered by the inherited getCustomEvents are
 * added last. Every entry has the same five keys, and any failure aborts the whole call as a
 * RuntimeException.
 */
package com.fentanix.acce.mediator;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.EventClassDefinition;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.VersionableClassDefinition;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.constants.GuidConstants;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.property.FilterElement;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import java.util.Iterator;

/**
 * Relies on P8BaseMediator for getDomain, isSubclassOf, GetEngineObjectAsJson and getCustomEvents,
 * since none are declared here and nothing is statically imported.
 */
public class P8AdHocAPICallMediator extends P8BaseMediator
{
	/**
	 * osId must parse as an Id, and classObjId is passed straight to ClassDefinition.fetchInstance
	 * as the class identifier. The result holds objects with Name, SymbolicName, DisplayName, Id
	 * (as a string) and EventEngineObj, which is built by GetEngineObjectAsJson.
	 */
	private JSONArray buildClassEventList(String osId, String className, String classObjId)
	{
		// Entries are only ever appended, in the order the checks below run, and no check is made
		// for an event already present. Because of this, the position of each block decides the
		// order callers receive.
		JSONArray sArray = new JSONArray();
		
		try
		{
			// A single JSONObject reference is reused, but a fresh object is created before each
			// add, so earlier entries are not overwritten.
			JSONObject obj = null;
			EventClassDefinition ecd = null;
			// The object store and class definition are fetched without a property filter, unlike
			// the event class definitions below.
			ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
			ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classObjId, null);
			
			PropertyFilter pf = new PropertyFilter();
			// Restricts each event fetch to the listed properties. A recursion depth of 1 also
			// brings back the superclass and immediate subclass description objects, but not the
			// descriptions nested under them.
			pf.addIncludeProperty(new FilterElement(null, null, null,"Name Id DisplayName SymbolicName SuperclassDescription ImmediateSubclassDescriptions",null));
			pf.setMaxRecursion(1);
			
			// The same filter instance is reused for every event class fetched in this method.
			ecd = Factory.EventClassDefinition.fetchInstance(os, "CreationEvent", pf);
			// An entry is added only when the fetch returned a non-null definition.
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			ecd = Factory.EventClassDefinition.fetchInstance(os, "DeletionEvent", pf);
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			// Update and query events are offered only when the class does not descend from
			// VersionSeries.
			if (!isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UpdateEvent", pf);
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "QueryEvent", pf);
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			ecd = Factory.EventClassDefinition.fetchInstance(os, "GetObjectEvent", pf);
			if (ecd != null)
			{
				obj = new JSONObject();
				obj.put("Name",ecd.get_Name());
				obj.put("SymbolicName",ecd.get_SymbolicName());
				obj.put("DisplayName",ecd.get_DisplayName());
				obj.put("Id",ecd.get_Id().toString());
				obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
				sArray.add(obj);
			}
			
			// The property definitions come from the class definition fetched without a filter, so
			// this relies on that fetch returning them.
			PropertyDefinitionList objPropDefs;
			objPropDefs = cd.get_PropertyDefinitions();
			Iterator iter = objPropDefs.iterator();
			PropertyDefinition objPropDef = null;
		
			// The security event applies only to classes that have a Permissions property.
			while (iter.hasNext())
			{
				objPropDef = (PropertyDefinition)iter.next();
				
				objPropDef.get_SymbolicName();
				objPropDef.get_DisplayName();
	
				Id objPropDefPrimaryId = objPropDef.get_PrimaryId();
				// Comparison uses the primary id, so a property with any name matches as long as
				// its primary id equals Prop_Permissions.
				if (objPropDefPrimaryId.equals(GuidConstants.Prop_Permissions))
				{
					ecd = Factory.EventClassDefinition.fetchInstance(os, "UpdateSecurityEvent", pf);
					if (ecd != null)
					{
						obj = new JSONObject();
						obj.put("Name",ecd.get_Name());
						obj.put("SymbolicName",ecd.get_SymbolicName());
						obj.put("DisplayName",ecd.get_DisplayName());
						obj.put("Id",ecd.get_Id().toString());
						obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
						sArray.add(obj);
					}
					// Stopping at the first match means UpdateSecurityEvent is added at most once,
					// however many definitions match.
					break;
				}
			}
			
			// The instanceof test on the fetched definition identifies versionable classes, and
			// these alone get FreezeEvent.
			if (cd instanceof VersionableClassDefinition)
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "FreezeEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Lock and unlock events apply to versionable classes and to subclasses of
			// CustomObject or Folder. The || operator short-circuits, so a versionable class makes
			// no isSubclassOf calls here.
			if (((cd instanceof VersionableClassDefinition)) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)) ||
				(isSubclassOf(osId, classObjId, GuidConstants.Class_Folder)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "LockEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UnlockEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// CmMoveContentEvent is also added again further down for versionable or Annotation
			// classes. If both conditions held, the array would list it twice.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMoveContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// This block adds the checkin, checkout, version promotion and demotion, and
			// state-change events together for versionable classes or VersionSeries subclasses.
			if ((cd instanceof VersionableClassDefinition) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CheckinEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CancelCheckoutEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CheckoutEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "PromoteVersionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "DemoteVersionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeStateEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// ClassifyCompleteEvent is limited to versionable class definitions.
			if (cd instanceof VersionableClassDefinition)
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ClassifyCompleteEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Filing and unfiling events apply only to Folder subclasses.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_Folder))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "FileEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "UnfileEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Content retrieval and content move events apply to versionable classes and
			// Annotation subclasses.
			if ((cd instanceof VersionableClassDefinition) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Annotation)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "GetContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMoveContentEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// ChangeClassEvent applies to any class matching one of the listed roots. Each
			// isSubclassOf call repeats the lookup with the same osId and classObjId, and
			// evaluation stops at the first true test.
			if ((cd instanceof VersionableClassDefinition) || 
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Folder)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DynamicReferentialContainmentRelationship)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_ReferentialContainmentRelationship)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Annotation)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_InstanceSubscription)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_ClassSubscription)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentLifecyclePolicy)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentLifecycleAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_EventAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_DocumentClassificationAction)) ||
					(isSubclassOf(osId, classObjId, GuidConstants.Class_Link)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeClassEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// CmTask subclasses get ChangeStateEvent through this separate check. This is
			// independent of the versionable block above, which can add the same event.
			if (isSubclassOf(osId, classObjId, GuidConstants.Class_CmTask))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "ChangeStateEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			
			// Mark-for-deletion and recover events apply to VersionSeries or CustomObject
			// subclasses.
			if ((isSubclassOf(osId, classObjId, GuidConstants.Class_VersionSeries)) || 
				(isSubclassOf(osId, classObjId, GuidConstants.Class_CustomObject)))
			{
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmMarkForDeletionEvent", pf);
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
				
				ecd = Factory.EventClassDefinition.fetchInstance(os, "CmRecoverEvent", pf);
				
				if (ecd != null)
				{
					obj = new JSONObject();
					obj.put("Name",ecd.get_Name());
					obj.put("SymbolicName",ecd.get_SymbolicName());
					obj.put("DisplayName",ecd.get_DisplayName());
					obj.put("Id",ecd.get_Id().toString());
					obj.put("EventEngineObj", GetEngineObjectAsJson(ecd));
					sArray.add(obj);
				}
			}
			//Custom Events
			JSONArray sCustomEventsArray = new JSONArray();
			// getCustomEvents fills the temporary array, starting from the CustomEvent class id
			// and the fetched class definition. The temporary array is then copied onto the end of
			// the result, keeping its order.
			getCustomEvents(cd, GuidConstants.Class_CustomEvent, sCustomEventsArray);
			
			for (int i = 0; i < sCustomEventsArray.size(); i++)
			{
				sArray.add(sCustomEventsArray.get(i));				
			}
		}
		catch (Exception e)
		{
			// Any exception, including checked ones from the fetches or isSubclassOf, is rethrown
			// unchecked with the original as its cause. No partial list is ever returned.
			throw new RuntimeException(e);
		}
		
		// Consider a class for which only the Folder check holds and which has a Permissions
		// property. The result is Creation, Deletion, Update, Query, GetObject, UpdateSecurity,
		// Lock, Unlock, File, Unfile and ChangeClass events, followed by any custom events.
		return sArray;
	}
	
}
