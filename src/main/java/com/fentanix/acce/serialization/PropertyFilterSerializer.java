package com.fentanix.acce.serialization;

import com.fentanix.api.property.FilterElement;
import com.fentanix.api.property.PropertyFilter;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Iterator;

/**
 * The Serializer to deserialize the json representation of the
 * PropertyFilter into an actual <code>PropertyFilter</code>.
 * The JSON object is deserialized directly, there has been
 * no exposure of a wrapper object on the client so no extra
 * steps are needed here.
 * 
 *
 */
public class PropertyFilterSerializer implements Serializer {
	
	// The JSON representation of the PropertyFilter.
	private JSONObject propFilterJson = null;
	
	/**
	 * Parameterized constructor.
	 * 
	 * @param propFilterJson JSONObject representation of the PropertyFilter.
	 */
	public PropertyFilterSerializer( JSONObject  propFilterJson ){
		
		this.propFilterJson= propFilterJson;
	}
	/**
	 * Not Implemented.
	 */
	public JSONObject toJson( SerializationContext context, Object object ){
		
		throw new UnsupportedOperationException( "not implemented" );
	}
	
	/**
	 * Takes the json representation of the PropertyFilter and constructs the <code>PropertyFilter</code> object.
	 */
	@SuppressWarnings("unchecked")
	public PropertyFilter fromJson( SerializationContext context, Object object ){

		PropertyFilter pFilter = new PropertyFilter();
		//
		//  Track whether anything was set.  If nothing was, return null so the
		//  system uses the default filter, which returns everything.
		//
		boolean isNullFilter = true;
		
		if(propFilterJson.get("levelDependents") != null){
			
			Boolean levelDependents = (Boolean)propFilterJson.get("levelDependents");
			pFilter.setLevelDependents(levelDependents);
			isNullFilter = false;
		}

		if(propFilterJson.get("maxElements") != null){
			
			// Numeric settings arrive as strings and are parsed; a non-numeric value throws
			// NumberFormatException.
			Long maxSize = Long.parseLong( (String) propFilterJson.get("maxElements") );
			pFilter.setMaxSize(maxSize);
			isNullFilter = false;
		}
		
		if(propFilterJson.get("maxRecursion") != null){
			
			Integer maxRecursion = Integer.parseInt( (String) propFilterJson.get("maxRecursion") );
			pFilter.setMaxRecursion(maxRecursion);
			isNullFilter = false;
		}

		if(propFilterJson.get("pageSize") != null){
			
			Integer pageSize = Integer.parseInt( (String) propFilterJson.get("pageSize") );
			pFilter.setPageSize(pageSize);
			isNullFilter = false;
		}
		
		JSONArray includeProps = (JSONArray)propFilterJson.get("IncludeProperties");
		if (includeProps != null) {
			Iterator it = includeProps.iterator();
			while( it.hasNext() ) {
				JSONObject filterElement = (JSONObject) it.next();
				FilterElement fe = new FilterElementDeserializer(filterElement).fromJson(context, object);
				pFilter.addIncludeProperty(fe);
				isNullFilter = false;
			}
		}
	
		String excludeProps = (String)propFilterJson.get("ExcludeProperties");
		if (excludeProps != null) {
			// ExcludeProperties is one string passed through as is, not an array.
			pFilter.addExcludeProperty(excludeProps);
			isNullFilter = false;
		}

		JSONArray includeTypes = (JSONArray)propFilterJson.get("IncludeTypes");
		if (includeTypes != null) {
			Iterator it = includeTypes.iterator();
			while( it.hasNext() ) {
				JSONObject filterElement = (JSONObject) it.next();
				FilterElement fe = new FilterElementDeserializer(filterElement).fromJson(context, object);
				pFilter.addIncludeType(fe);
				isNullFilter = false;
			}
		}
		
		// Returning null instead of an empty filter lets the default filter return all properties.
		if( isNullFilter ){
			return null;	
		}
		else {
			return pFilter;
		}
		
	}
	
	/**
	 * Gets the json representation of the <code>FilterElement</code> object and constructs the <code>FilterElement</code> object.
	 *
	 */
	class FilterElementDeserializer implements Serializer {

		// The json representation of the <code>FilterElement</code> object.
		private JSONObject filterElementJson;
		
		/**
		 * Constructor.
		 * 
		 * @param filterElement the json representation of the <code>FilterElement</code> object.
		 */
		public FilterElementDeserializer(JSONObject filterElement) {
			filterElementJson= filterElement; 
		}
		
		public JSONObject toJson(SerializationContext context, Object object) {
			throw new UnsupportedOperationException( "not implemented" );
		}
		
		/**
		 * Takes json representation of the <code>FilterElement</code> object and creates the <code>FilterElement</code> object.
		 */
		public FilterElement fromJson(SerializationContext context,
				Object object) {

			if( filterElementJson == null ){
				return null;
			}
			// Absent numbers stay null, while an absent levelDependents becomes false, not null.
			Integer maxRecursion = filterElementJson.get("maxRecursion") == null ? null : Integer.valueOf(Integer.parseInt((String) filterElementJson.get("maxRecursion")) );
			Long maxSize = filterElementJson.get("maxElements") == null ? null : Long.valueOf(Long.parseLong( (String) filterElementJson.get("maxElements") ));
			Boolean levelDependents = filterElementJson.get("levelDependents") == null ? Boolean.FALSE : (Boolean) filterElementJson.get("levelDependents");
			String value = (String) filterElementJson.get("propNameOrType");
			Integer pageSize = filterElementJson.get("pageSize") == null ? null : Integer.valueOf(Integer.parseInt((String) filterElementJson.get("pageSize")) );
					
			return new FilterElement(maxRecursion,
					                 maxSize,
					                 levelDependents,
					                 value,
					                 pageSize );
		}
		
	}
}
