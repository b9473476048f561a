/*
 * Reads event actions, custom event class trees, workflow definitions and subscription details
 * from an object store and turns them into JSON. Each builder fetches the store by id through the
 * inherited getDomain() and walks an engine collection. For each item it puts a few scalar fields
 * into a JSONObject, plus the whole object serialized by GetEngineObjectAsJson. The subscription
 * helpers each refetch the store and subscription from their id strings, so they share no state
 * and can be called in any order.
 */
package com.fentanix.acce.mediator;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.EventClassDefinition;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.EventActionSet;
import com.fentanix.api.collection.VersionableSet;
import com.fentanix.api.collection.WorkflowDefinitionSet;
import com.fentanix.api.constants.GuidConstants;
import com.fentanix.api.core.Annotation;
import com.fentanix.api.core.CmTask;
import com.fentanix.api.core.CustomObject;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.Subscribable;
import com.fentanix.api.core.VersionSeries;
import com.fentanix.api.core.Versionable;
import com.fentanix.api.core.WorkflowDefinition;
import com.fentanix.api.events.ClassSubscription;
import com.fentanix.api.events.ClassWorkflowSubscription;
import com.fentanix.api.events.EventAction;
import com.fentanix.api.events.InstanceWorkflowSubscription;
import com.fentanix.api.events.Subscription;
import com.fentanix.api.events.WorkflowEventAction;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenWriterJson;
import com.fentanix.apiimpl.wsi.serialization.operation.GetObjectsResponseSerialization;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import filenet.vw.base.VWVersion;
import java.io.StringWriter;
import java.util.Iterator;

public class P8AdHocAPICallMediator extends P8BaseMediator{
    
/**
 * Appends one entry per subclass of event class eventId to cdArray, depth-first and pre-order:
 * each subclass is added before its own subclasses, found by recursing on the subclass's id. Only
 * immediate subclasses are read per level, so recursion stops at leaf classes, and eventId itself
 * is never added. cd supplies only the object store. Entries accumulate in the caller's array, so
 * a non-empty array is appended to, not replaced.
 */
private void getCustomEvents(com.fentanix.api.admin.ClassDefinition cd, com.fentanix.api.util.Id eventId, JSONArray cdArray)
{
  // create an EventClassDefinition instance and fetch with the eventId
  
  EventClassDefinition customEventDef = Factory.EventClassDefinition.fetchInstance(cd.getObjectStore(), 
          eventId, null);
  ClassDefinitionSet CustomEventSubclasses = customEventDef.get_ImmediateSubclassDefinitions();
  
  JSONObject obj = null;
  ClassDefinition subclassDef = null;
  for (Iterator<ClassDefinition> it = CustomEventSubclasses.iterator(); it.hasNext();)
  {
    subclassDef = it.next();
    obj = new JSONObject();

    String name = subclassDef.get_Name();
    obj.put("Name", name);
    obj.put("SymbolicName", subclassDef.get_SymbolicName());
    obj.put("DisplayName", subclassDef.get_DisplayName());
    obj.put("Id", subclassDef.get_Id().toString());   
    // Besides the summary fields, each entry carries the full class definition as JSON, costing
    // one serialization per subclass.
    obj.put("EventEngineObj", GetEngineObjectAsJson(subclassDef));
    
    cdArray.add(obj);

    // Example: if the base class has subclasses A and B, and A has A1, the array ends up as A, A1,
    // B.
    getCustomEvents(subclassDef, subclassDef.get_Id(), cdArray);
  }    
}

/**
 * Serializes any engine object with the JSON token writer and parses the text into an
 * OrderedJSONObject, so the order the serializer wrote, with properties sorted, survives. The
 * document must be started before serialize, and ended and flushed before the StringWriter is
 * read. EngineRuntimeException passes through unchanged, and any other failure is wrapped in
 * RuntimeException.
 */
private JSONObject GetEngineObjectAsJson(EngineObject eo)
{
  JSONObject jresp = new JSONObject();
  try
  {
    StringWriter writer = new StringWriter();
    TokenWriterJson tokenWriter = new TokenWriterJson(writer, "fetchInstance");

    SerializerContext sCtx = null;
    Serializer ser = GetObjectsResponseSerialization.ENGINE_OBJECT;
    sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);

    sCtx.setShouldSortProperties(true);

    tokenWriter.startDocument();

    ser.serialize(eo, sCtx);

    tokenWriter.endDocument();
    tokenWriter.flush();
    tokenWriter.close();

    // Read only after flush and close, so every buffered token is in the text.
    String s = writer.toString();
    
    jresp = OrderedJSONObject.parse(s);

  } catch (EngineRuntimeException e) {
    throw e;
  } catch (Exception e) {
    throw new RuntimeException(e);
  }
  
  return jresp;
}

/**
 * Lists the object store's event actions with name, display name, id and the serialized object.
 * When bWorkflowEventActionOnly is true, actions that are not WorkflowEventAction instances are
 * skipped; when false, all are kept. A store with no actions yields an empty array. Any failure,
 * from parsing osId to serialization, is wrapped in RuntimeException.
 */
private JSONArray buildSubscriptionEventList(String osId, boolean bWorkflowEventActionOnly)
  {      
    JSONArray sArray = new JSONArray();
    try
    {
        JSONObject obj = null;
        EventClassDefinition ecd = null;
        
        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);

        EventAction eventAction = null;
        com.fentanix.api.collection.EventActionSet EAS = os.get_EventActions();  
        
        for (Iterator<EventAction> it = EAS.iterator(); 
             it.hasNext();) 
        {
          eventAction = it.next();
          boolean addElement = true;
          if(bWorkflowEventActionOnly)
          {            
            if(!(eventAction instanceof WorkflowEventAction))
              addElement = false;
          }
          if(addElement)
          {
            obj = new JSONObject();
            String name = eventAction.get_Name();
            obj.put("Name", name); 
            obj.put("DisplayName", eventAction.get_DisplayName());
            obj.put("Id", eventAction.get_Id().toString());                
            obj.put("EventEngineObj", GetEngineObjectAsJson(eventAction));
            
            sArray.add(obj);        
          }
        }
        return sArray;        
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     }        
  }

   
/**
 * Classifies a subscription. A ClassSubscription always gives AllInstances. Otherwise, if the
 * subscription's class is a subclass of InstanceSubscription, a VersionSeries target gives
 * AllVersions and any other target SingleInstance. A class outside that hierarchy also gives
 * SingleInstance.
 */
private String getSubscriptionType(String osId, String objId)  
  {      
    String subType = "";
    ObjectStore os = null;
    Subscription sub = null;
    Subscribable subClassDef = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        if(sub instanceof ClassSubscription)
          {
             //class subscription means "ALL INSTANCES" 
             subType = "AllInstances";            
          }
        else
          {            
            // The check takes the id of the subscription's own class as a string, together with
            // osId.
            String classId = sub.get_ClassDescription().get_Id().toString();            
            if(isSubclassOf(osId, classId, GuidConstants.Class_InstanceSubscription))
            {
              //instance subscription means "ALL VERSIONS" OR "A SINGLE INSTANCE" 
              subClassDef = sub.get_SubscriptionTarget();
              if(subClassDef instanceof VersionSeries)
                {
                  subType = "AllVersions";   
                }
                else
                {
                  subType = "SingleInstance";             
                }                 
            }
            else //not a subclass of InstanceSubscription                
              subType = "SingleInstance";              
          }        
         return subType; 
        }
      catch(Exception e)
        {
         throw new RuntimeException(e);
        }  
  }

    /**
     * Returns a readable label for a subscription's target, or null when there is no target. A
     * class target gives its display name. A Document, Folder, CustomObject, Annotation or CmTask
     * is fetched again by its id, and the fetched object's name is returned. Any other target is
     * read as a Subscription name. If that cast fails, the RuntimeException naming the
     * subscription is wrapped once more by the outer catch.
     */
    private String getSubscriptionTargetId(String osId, String objId)  
  {      
    ObjectStore os = null;
    Subscription sub = null;
    Subscribable subClassDef = null;
    String subTargetId = null;

    String subName = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        // The name is used only to label the error for an unrecognised target.
        subName = sub.get_Name();  
        subClassDef = sub.get_SubscriptionTarget();  
        if(subClassDef == null)
          {
            return null;
          }
        if(subClassDef instanceof ClassDefinition)
          {
            //ClassSubscription type
            subTargetId = ((ClassDefinition)subClassDef).get_DisplayName();
          }
        else if(subClassDef instanceof Document)
          {
            Id classId = ((Document)subClassDef).get_Id();
            Document doc = (Document) os.fetchObject("Document", classId, null);
            subTargetId = doc.get_Name();
          }
        else if(subClassDef instanceof Folder)
          {
             Id classId = ((Folder)subClassDef).get_Id();
             Folder doc = (Folder) os.fetchObject("Folder", classId, null);
             subTargetId = doc.get_Name();            
            
          }
        else if(subClassDef instanceof CustomObject)
          {
             Id classId = ((CustomObject)subClassDef).get_Id();
             CustomObject doc = (CustomObject) os.fetchObject("CustomObject", classId, null);
             subTargetId = doc.get_Name();
          }
        else if(subClassDef instanceof Annotation)
          {
             Id classId = ((Annotation)subClassDef).get_Id();
             Annotation doc = (Annotation) os.fetchObject("Annotation", classId, null);
             subTargetId = doc.get_Name();
          }
        else if(subClassDef instanceof CmTask)
          {
             Id classId = ((CmTask)subClassDef).get_Id();
             CmTask doc = (CmTask) os.fetchObject("CmTask", classId, null);
             subTargetId = doc.get_Name();
          }
        else if(subClassDef instanceof VersionSeries)
          {                      
            Id classId = ((VersionSeries)subClassDef).get_Id();
            VersionSeries doc = (VersionSeries) os.fetchObject("VersionSeries", classId, null);

            //pickup the first one....                  
            VersionableSet verSet = doc.get_Versions();
            Versionable versionable = null;
            // The body ends in break, so only the first version is read, and an empty set leaves
            // the result null.
            for (Iterator<VersionableSet> it = verSet.iterator(); it.hasNext();)
              {                        
                versionable = (Versionable) it.next();                        
                subTargetId = ((Document)versionable).get_Name();
                break;
              }
          }
        else //lastly pickup the subscription things..          
          {            
            try
            {
              subTargetId = ((Subscription)subClassDef).get_Name();
            } catch(Exception ex) {
              throw new RuntimeException("unknown subscription type!!! Subscription name = " + subName);
            }
          }
        
        return subTargetId; 
     }
    catch(Exception e)
     {
       throw new RuntimeException(e);
     }          
  }  
    
/**
 * True exactly when the subscription is a ClassWorkflowSubscription or an
 * InstanceWorkflowSubscription; every other subscription type gives false.
 */
private boolean getIsWorkflowSubscription(String osId, String objId)
  {
    ObjectStore os = null;
    try
      {
        os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
      Subscription sub = Factory.Subscription.fetchInstance(os, new Id(objId), null);
        if(sub instanceof ClassWorkflowSubscription)
          return true;
        if(sub instanceof InstanceWorkflowSubscription)
          return true;
        return false;                 
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     } 
  }
 
/**
 * Lists the object store's workflow definitions with name, raw VWVersion, isolated region number,
 * id and the serialized object. The region is parsed with VWVersion.getIsolatedRegion. When the
 * version string is null or empty, IsolatedRegion is 0 and VWVersion is stored as given.
 */
private JSONArray buildWorkflowDefinitionsList(String osId)
  {      
    JSONArray sArray = new JSONArray();
    try
    {
        JSONObject obj = null;

        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);

        WorkflowDefinition workflowDef = null;
        com.fentanix.api.collection.WorkflowDefinitionSet WFS = os.get_WorkflowDefinitions();
            
        for (Iterator<WorkflowDefinition> it = WFS.iterator(); 
             it.hasNext();) 
        {
          workflowDef = it.next();
          int IRNum = 0;
          String VWVersionStr = workflowDef.get_VWVersion();
          // This check keeps null and empty strings away from the VWVersion parser.
          if (VWVersionStr != null && VWVersionStr.length() > 0) 
          {
            VWVersion vwVersionObj = new VWVersion(VWVersionStr);
            IRNum = vwVersionObj.getIsolatedRegion();
          }          
          obj = new JSONObject();

          obj.put("Name", workflowDef.get_Name());
          obj.put("VWVersion", VWVersionStr);
          obj.put("IsolatedRegion", IRNum);
          obj.put("Id", workflowDef.get_Id().toString());                
          obj.put("WFDefEngineObj", GetEngineObjectAsJson(workflowDef)); 
                
          sArray.add(obj);
        }
        return sArray;      
     }
    catch(Exception e)
     {
        throw new RuntimeException(e);
     }        
  }    
    
}
