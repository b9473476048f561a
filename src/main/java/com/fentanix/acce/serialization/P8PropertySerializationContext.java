/*
 * Applies one JSON property action to the object held by the call context, choosing a path by
 * object type and property name. Document or Annotation content elements go to
 * ContentElementSerializer, and AddOn import data and scripts take the upload stream as is. Other
 * properties are decoded by their "type" into a byte array or a list of byte arrays.
 * setCallContext must be given a P8PropertyCallContext before serialize runs, and deserialize and
 * getPath just return null.
 */
package com.fentanix.acce.serialization;

import com.fentanix.api.admin.AddOn;
import com.fentanix.api.collection.BinaryList;
import com.fentanix.api.core.Annotation;
import com.fentanix.api.core.Document;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.apiimpl.wsi.serialization.Util;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * P8PropertySerializationContext is used to serialize P8 object's property.
 *
 */
public class P8PropertySerializationContext implements SerializationContext {
	private CallContext callctx;
	
	/**
	 * apply the JSON property value to the parent object of the call context
	 */
	public Object serialize(Object obj) {
		JSONObject actionProp = (JSONObject) obj;
		// The cast fails with ClassCastException if the call context is another CallContext type.
		P8PropertyCallContext ctx = (P8PropertyCallContext) getCallContext();
		IndependentlyPersistableObject ipo = ctx.getParent();
		String propName = (String) actionProp.get( "propertyName" );
		if(  ( ( ipo instanceof Document || ipo instanceof Annotation ) && 
		       "ContentElements".equals(propName) ) )
		{
			//create content elements
			ContentElementSerializer cs = new ContentElementSerializer( ipo, actionProp, ctx );
			// The serializer reads the "value" array from actionProp itself, so the null arguments
			// are not used, and it returns the same object.
			ipo = (IndependentlyPersistableObject) cs.fromJson(null, null);
		}
		else if( ( ipo instanceof AddOn ) && 
				 ( "ImportData".equals(propName) || "PreImportScript".equals(propName) ||
				   "PostImportScript".equals(propName) ) )
		{
			// A null value leaves the AddOn property untouched; otherwise the upload stream is
			// stored without being read into bytes.
			String fileName = (String) actionProp.get( "value" );
			if( fileName != null )
			{
				InputStream input = ctx.getInputStream( fileName );
				if( input == null )
					throw new RuntimeException( "unable to find inputstream for AddOn property: " + propName );
				ipo.getProperties().putValue( propName, input );
			}
		}		
		else
		{
			// Any type other than SingletonBinary or ListOfBinary throws.
			String ptype = (String) actionProp.get( "type" );
			if( ptype.equals("SingletonBinary") )
			{
				String fileName = (String) actionProp.get( "value" );
				if( fileName == null || "".equals(fileName) )
				{
					throw new RuntimeException( "bad file attachment referenence: null or empty, propertyName: " + propName );
				}
				
				//here fileName is the file attachment's key
				InputStream input = ctx.getInputStream( fileName );
				// The attachment must be a ByteArrayInputStream; an empty or missing one gives null
				// and is rejected below.
				byte[] bytes = inputStreamToBytes( input );
				if( bytes == null )
					throw new RuntimeException( "unable to find inputstream for object: " + ipo.getObjectReference() + " property: " + propName );
				
				ipo.getProperties().putValue( propName, bytes );				
			}
			else if( ptype.equals("ListOfBinary") )
			{
				//each entry is either an attachment reference (href is the file attachment's key)
				//or inline base64 string content
				JSONArray fileList = (JSONArray) actionProp.get( "value" );
				// Entries are added in array order. An href entry reads an upload, an inline
				// string entry is base64 decoded, and any other type throws.
				BinaryList bli = Factory.BinaryList.createList();
				Iterator it = fileList.iterator();
				while( it.hasNext() )
				{
					JSONObject entry = (JSONObject) it.next();
					String entryType = (String) entry.get( "type" );
					if( "InlineContent".equals(entryType) )
					{
						String fileName = (String) entry.get( "href" );
						if( fileName == null || "".equals(fileName) )
						{
							throw new RuntimeException( "bad file attachment referenence: null or empty, propertyName: " + propName );
						}
						InputStream input = ctx.getInputStream( fileName );
						byte[] bytes = inputStreamToBytes( input );
						if( bytes == null )
							throw new RuntimeException( "unable to find inputstream for object: " + ipo.getObjectReference() + " property: " + propName );
						
						bli.add(bytes);						
					}
					else if( "InlineStringContent".equals(entryType) )
					{
						String value = (String) entry.get( "value" );
						byte[] bytes = Util.parseBase64Binary(value);
						bli.add(bytes);						
					}
					else
					{
						throw new RuntimeException( "unknown type for ListOfBinary property, type = " + entryType );
					}
				}
				ipo.getProperties().putValue( propName, bli );
			}
			else
			{
				//TODO other property type
				throw new RuntimeException( "PropertySerializer: not implemented property type: " + ptype );
			}			
		}
		return ipo;
	}

	public Object deserialize(Object obj) {
		return null;
	}

	public String getPath() {
		return null;
	}

	public void setCallContext(CallContext ctx) {
		this.callctx = ctx;
	}

	public CallContext getCallContext() {
		return callctx;
	}
	
	/**
	 * change InputStream to byte[]
	 * @param in
	 * @return byte[]
	 */
	private byte[] inputStreamToBytes( InputStream in )
	{
		byte[] bytes = null;
		if( in instanceof ByteArrayInputStream )
		{
			ByteArrayInputStream bi = (ByteArrayInputStream) in;
			// For a ByteArrayInputStream, available() is the count of unread bytes, so one read
			// copies the rest; a 5-byte upload at position 0 gives a 5-byte array. Zero bytes or a
			// null stream give null, which callers reject, and any other stream type throws.
			int size = bi.available();
			if( size > 0 )
			{
				bytes = new byte[size];
				bi.read( bytes, 0, size );
			}
		}
		else if( in != null )
			throw new RuntimeException( "Not expected type of ByteArrayInputstream, the inputstream is " + in.getClass().getName() );
		return bytes;
		
	}
}
