/*
 * Applies a JSON description of content elements to an object's ContentElements property. The
 * input is an array of entries, each with an action, an original index, a new index and the
 * element's class and properties. serializeContent turns each entry into a new ContentTransfer or
 * ContentReference. When isCreate finds the object new or the property absent, the elements are
 * appended to a fresh list; otherwise mergeProperties inserts, removes or updates them against the
 * existing list. Uploaded content is read through the call context by href key, and only the
 * JSON-to-object direction works.
 */
package com.fentanix.acce.serialization;

import com.fentanix.api.action.Create;
import com.fentanix.api.action.PendingAction;
import com.fentanix.api.collection.ContentElementList;
import com.fentanix.api.core.ContentElement;
import com.fentanix.api.core.ContentReference;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.property.Properties;
import com.fentanix.apiimpl.core.SubListImpl;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

/**
 * ContentElementSerializer is used to serialize content elements for an IPO.
 */
public class ContentElementSerializer implements Serializer {
	private IndependentlyPersistableObject ipo;
	private JSONObject jObj;
	/**
	 * Source of uploaded file streams, looked up by the href of InlineContent entries.
	 */
	private P8PropertyCallContext ctx;
	/**
	 * Constructor
	 * @param ipo IndpendentlyPersistableObject for ContentElements.
	 * @param jObj JSON object for ContentElements.
	 * @param ctx call context for P8PropertyCallContext.
	 */
	public ContentElementSerializer( IndependentlyPersistableObject ipo, JSONObject jObj, P8PropertyCallContext ctx )
	{
		this.ipo = ipo;
		this.jObj = jObj;
		this.ctx = ctx;
	}
	/**
	 * not supported, throw exception.
	 */
	public JSONObject toJson(SerializationContext context, Object object) {
		throw new RuntimeException( "not supported method." );
	}

	/**
	 * Serialize the JSON Content Element information and add it to
	 * the IPO. This works for new and existing objects
	 */
	public Object fromJson(SerializationContext context, Object object) {
		boolean isCreate = isCreate();
		ContentElementList list = null;
		if( isCreate )
			list = Factory.ContentElement.createList();
		else
			list = (ContentElementList) ipo.getProperties().getDependentObjectListValue("ContentElements");		
		
		// The entries sit in a JSONArray under "value", and each must hold a Long dependentAction,
		// originalIndex and newIndex plus a nested "value" object.
		JSONArray jArray = (JSONArray) jObj.get("value"); 
		Iterator it = jArray.iterator();
		while( it.hasNext() )
		{
			JSONObject jobj = (JSONObject) it.next();
			
			//long -> int
			int action = (int) ( (Long) jobj.get( "dependentAction" ) ).longValue();
			// The JSON parser yields Long for whole numbers, so each is unboxed and narrowed to
			// int.
			int origIndex = (int) ( (Long) jobj.get( "originalIndex" ) ).longValue();
			int newIndex = (int) ( (Long) jobj.get( "newIndex" ) ).longValue();
			JSONObject obj = (JSONObject) jobj.get( "value" );
			
			ContentElement ele = null;
			try 
			{
				ele = serializeContent(obj);
			} catch (Exception e) 
			{
				// serializeContent declares checked I/O exceptions, which fromJson cannot throw,
				// so they are rethrown unchecked.
				throw new RuntimeException( e );
			}
			if( isCreate )
			{
				list.add(ele);
			}
			else
			{
				mergeProperties( action, list, origIndex, newIndex, ele );
			}
		}
		
		// On create, an empty entry array leaves the property unset rather than storing an empty
		// list.
		if( isCreate && list.size() > 0 )
			ipo.getProperties().putValue( "ContentElements",  list );
		return ipo;
	}
	
	/**
	 * Validates that action is 0 to 3 and both indices are at least -1, then acts on the live
	 * list. Action 0 demands origIndex -1, action 3 demands origIndex equal to newIndex, and
	 * action 1 passes validation and does nothing.
	 */
	private void mergeProperties( int action, ContentElementList list, int origIndex, int newIndex, ContentElement el )
	{
		//action
		boolean match = ( action >= 0 && action <=3 );
		if( !match )
			throw new EngineRuntimeException( ExceptionCode.E_NULL_OR_INVALID_PARAM_VALUE, "action" );
		
		//origIndex and newIndex
		match = ( origIndex >= -1 && newIndex >= -1 );
		if( !match )
			throw new EngineRuntimeException( ExceptionCode.E_NULL_OR_INVALID_PARAM_VALUE, "origIndex/newIndex" );
		
		//- A value of 0 means the listed element should be added to the collection at the specified newIndex position.
		if( action == 0 )
		{
			if( origIndex != -1 )
				throw new EngineRuntimeException( ExceptionCode.E_NULL_OR_INVALID_PARAM_VALUE, "origIndex/newIndex" );
			list.add(newIndex, el);
		}
		//- A value of 2 removes the element found at origIndex.
		else if( action == 2 )
		{
			//getOriginalList to get stable references.
			Object obj = ( (SubListImpl)list ).getOriginalList().get(origIndex);
			// Removing by object rather than by index keeps earlier changes in the same request
			// from shifting the target. For example, after an insert at 0, removing originalIndex
			// 1 still removes the element that was second before the insert.
			list.remove( obj );
		}
		//- A value of 3 updates the element in place; a value of 1 leaves the list unchanged.
		else if( action == 3 )
		{
			if( origIndex != newIndex )
				throw new EngineRuntimeException( ExceptionCode.E_NULL_OR_INVALID_PARAM_VALUE, "origIndex/newIndex" );
			
			// The existing list must be a SubListImpl. The old element's type picks which setters
			// apply, and the new element must be of the same type or the cast fails.
			ContentElement oe = (ContentElement) ( (SubListImpl)list ).getOriginalList().get( origIndex );
			if( oe instanceof ContentTransfer )
			{
				ContentTransfer to = (ContentTransfer)oe;
				ContentTransfer from = (ContentTransfer) el;
				Properties props = from.getProperties();
				// Only properties present on the new element are copied, so an update naming just
				// RetrievalName keeps the old ContentType and content.
				if( props.isPropertyPresent("ContentType") )
					to.set_ContentType( from.get_ContentType() );
				if( props.isPropertyPresent( "RetrievalName" ) )
					to.set_RetrievalName( from.get_RetrievalName() );
				if( props.isPropertyPresent( "Content" ) )
					to.setCaptureSource( from.accessContentStream() );
			}
			else if( oe instanceof ContentReference )
			{
				ContentReference to = (ContentReference)oe;
				ContentReference from = (ContentReference) el;
				Properties props = from.getProperties();
				if( props.isPropertyPresent( "ContentType" ) )
					to.set_ContentType( from.get_ContentType() );
				if( props.isPropertyPresent("ContentLocation") )
					to.set_ContentLocation( from.get_ContentLocation() );
			}
		}
	}
	
	/**
	 * Treats the object as new when it has a pending Create action or its ContentElements property
	 * is not present. Either way, the incoming elements form a new list instead of being merged.
	 */
	private boolean isCreate()
	{
		PendingAction[] actions = ipo.getPendingActions();
		for( int i=0; i<actions.length; i++ )
		{
			if( actions[i] instanceof Create )
				return true;
		}
		if( !ipo.getProperties().isPropertyPresent("ContentElements") )
			return true;
		return false;
	}
	
	/**
	 * Builds a fresh element from classId and its properties map. Unknown property names are
	 * skipped, and any other classId throws.
	 */
	private ContentElement serializeContent( JSONObject jobj ) throws FileNotFoundException, IOException
	{
		String classId = (String) jobj.get( "classId" );
		if( "ContentTransfer".equals(classId) )
		{
			ContentTransfer tr = Factory.ContentTransfer.createInstance();
			JSONObject props = (JSONObject) jobj.get("properties");
			Set keys = props.keySet();
			Iterator kit = keys.iterator();
			while( kit.hasNext() )
			{
				String propName = (String) kit.next();
				JSONObject value = (JSONObject) props.get(propName );
				if( propName.equals( "Content" ) )
				{
					JSONObject content = value;
					String type = (String) content.get("type");
					if( "ContentData".equals(type) )
					{
						JSONObject contentData = (JSONObject) content.get( "value" );
						String stype = (String) contentData.get( "type" );
						if( "InlineContent".equals(stype) )
						{
							String href = (String) contentData.get( "href" );
							// The stream is null when the call context holds no upload map, which
							// leaves the capture source null.
							InputStream input = ctx.getInputStream(href);
							tr.setCaptureSource(input);
						}
						else if( "InlineStringContent".equals(stype) )
						{
							String str = (String) contentData.get("value");
							// Inline string content is stored as its UTF-8 bytes.
							InputStream in = new ByteArrayInputStream( str.getBytes("UTF-8") );
							tr.setCaptureSource(in);
						}
					}
				}
				else if( propName.equals("ContentType") )
				{					
					tr.set_ContentType((String) value.get("value"));
				}
				else if( propName.equals("RetrievalName") )
				{
					tr.set_RetrievalName((String)value.get("value"));
				}
				else
					continue;
			}
			return tr;
		}
		else if ("ContentReference".equals(classId) )
		{
			// Only ContentType and ContentLocation are read for a reference.
			ContentReference cr = Factory.ContentReference.createInstance();
			JSONObject props = (JSONObject) jobj.get("properties");
			Set keys = props.keySet();
			Iterator kit = keys.iterator();
			while( kit.hasNext() )
			{
				String propName = (String) kit.next();
				JSONObject value = (JSONObject) props.get(propName );
				if( propName.equals("ContentType") )
				{
					cr.set_ContentType((String) value.get("value"));
				}
				else if( propName.equals("ContentLocation") )
				{
					cr.set_ContentLocation((String)value.get("value"));
				}
				else
					continue;
			}
			return cr;
		}
		else
			throw new RuntimeException( "not supported serialization for class: " + classId );
	}
}
