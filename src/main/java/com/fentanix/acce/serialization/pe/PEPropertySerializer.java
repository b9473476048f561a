/*
 * Converts one named, typed property between Java values and JSON, and rebuilds property lists
 * from a stored "properties" dictionary. toJson writes an entry {"type": code, "value": json} into
 * the wrapper's parent JSONObject under the property name and returns that parent, so repeated
 * calls fill one object. fromJson goes the other way on a wrapper whose value is still raw JSON:
 * it replaces the value with the Java form and returns the same wrapper. deserializeProperties
 * builds one wrapper per stored entry and passes each to the context, and nested objects, maps and
 * object arrays also go back through the context.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.Util;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PEPropertySerializer implements Serializer {
	public static final PEPropertySerializer instance = new PEPropertySerializer();;
	
	
	/**
	 * Requires a PEPropertyWrapper whose parent is a JSONObject, otherwise a RuntimeException or
	 * ClassCastException is thrown; the type code, not the value's runtime class, decides the JSON
	 * shape.
	 */
	public Object toJson(SerializationContext context, Object object) {
		if(! (object instanceof PEPropertyWrapper)) {
			throw new RuntimeException("invalide argument");
		}
		
		PEPropertyWrapper prop = (PEPropertyWrapper)object;
		Object value = prop.getValue();
		String name = prop.getName();
		JSONObject parent = (JSONObject)prop.getParent();
		int type = prop.getType();
		
		// first, handle null case
		if( value == null) {
			JSONObject propJson = new JSONObject();
			propJson.put("type", type);
			
			if( type == PEPropertyWrapper.TYPE_ARRAYOF_OBJECT) {
				propJson.put("value", new JSONArray());
			} else {
				propJson.put("value", null);
			}
			
			parent.put(name, propJson);
			return parent;
		}
		
		// handle non-null cases
		JSONObject propJson;
		JSONArray jsonArray;
		JSONObject valueJson;
		Set keys;
		Iterator it;
		JSONObject hashJson;
		switch( type) {
		case PEPropertyWrapper.TYPE_BOOLEAN:
		case PEPropertyWrapper.TYPE_SHORT:
		case PEPropertyWrapper.TYPE_LONG:
		case PEPropertyWrapper.TYPE_CHAR:
		case PEPropertyWrapper.TYPE_STRING:
		case PEPropertyWrapper.TYPE_INT:
		case PEPropertyWrapper.TYPE_FLOAT:
		case PEPropertyWrapper.TYPE_DOUBLE:
			// Scalars are stored as given; fromJson narrows numbers back afterwards, because a
			// parsed number returns as Long or Double.
			propJson = new JSONObject();
			propJson.put("type", type);
			propJson.put("value", value);
			parent.put(name, propJson);
			break;
		case PEPropertyWrapper.TYPE_BYTE:
			throw new RuntimeException( "to be implemented" );
	
		case PEPropertyWrapper.TYPE_OBJECT:
			JSONObject objectJson = new JSONObject();
			objectJson.put("type", type);
			// classId records the value's runtime class name beside its serialized form, but
			// fromJson in this class reads only value.
			objectJson.put("classId", value.getClass().getName());
			objectJson.put("value", context.serialize(value));
			parent.put(name, objectJson);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_BOOLEAN:
		case PEPropertyWrapper.TYPE_ARRAYOF_SHORT:
		case PEPropertyWrapper.TYPE_ARRAYOF_DOUBLE:	
		case PEPropertyWrapper.TYPE_ARRAYOF_INT:
		case PEPropertyWrapper.TYPE_ARRAYOF_LONG:
		case PEPropertyWrapper.TYPE_ARRAYOF_FLOAT:
		case PEPropertyWrapper.TYPE_ARRAYOF_CHAR:
		case PEPropertyWrapper.TYPE_ARRAYOF_STRING:
			// Array.get works on primitive and object arrays alike and boxes each element, so
			// int[]{1, 2} and Integer[]{1, 2} both become [1, 2].
			jsonArray = new JSONArray();
			int count = Array.getLength(value);
			for (int i=0;i<count;i++) {
				jsonArray.add(Array.get(value, i));
			}
			valueJson = new JSONObject();
			valueJson.put("type", type);
			valueJson.put("value", jsonArray);
			parent.put(name, valueJson);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_BYTE:	
			throw new RuntimeException( "to be implemented" );
			
			
		case PEPropertyWrapper.TYPE_ARRAYOF_OBJECT:
		case PEPropertyWrapper.TYPE_ARRAYOF_DATE:
			// These arrays go through the context whole, and its result must be a JSONArray or the
			// cast fails.
			jsonArray = (JSONArray)context.serialize(value);
			valueJson = new JSONObject();
			valueJson.put("type", type);
			valueJson.put("value", jsonArray);
			parent.put(name, valueJson);
			break;
		case PEPropertyWrapper.TYPE_HASHMAP:
			valueJson = new JSONObject();
			HashMap map = (HashMap)value;
			keys = map.keySet();
			it = keys.iterator();
			while(it.hasNext()) {
				Object k = it.next();
				// A null key cannot be a JSON name, so it is written under "_NULLKEY_", which
				// fromJson turns back into null; other keys are written as their toString text, so
				// two keys with the same text land in one entry.
				if ( k == null ) {
					ACCELogger.logWarning(this, "toJson", "null key in hashmap", null);
				}
				Object v = context.serialize(map.get(k));
				valueJson.put((k==null)?"_NULLKEY_":k.toString(), v);
			}
			
			hashJson = new JSONObject();
			hashJson.put("type", type);
			hashJson.put("value", valueJson);
			
			parent.put(name, hashJson);
			break;
		case PEPropertyWrapper.TYPE_HASHTABLE:
			// Same as the HashMap case but with no null-key sentinel, since a Hashtable cannot
			// hold a null key.
			valueJson = new JSONObject();
			Hashtable table = (Hashtable)value;
			keys = table.keySet();
			it = keys.iterator();
			while(it.hasNext()) {
				Object k = it.next();
				Object v = context.serialize(table.get(k));
				valueJson.put(k.toString(), v);
			}
			
			hashJson = new JSONObject();
			hashJson.put("type", type);
			hashJson.put("value", valueJson);
			
			parent.put(name, hashJson);
			break;
			
		case PEPropertyWrapper.TYPE_DATE:
			propJson = new JSONObject();
			propJson.put("type", type);
			// fromJson expects this result to be a String, which it parses with
			// Util.parseDateTime.
			propJson.put("value", context.serialize(value));
			parent.put(name, propJson);
			break;
		default:
			throw new RuntimeException( "not implemented for property type: " + type);
		}
		
		return parent;
	}


	/**
	 * Expects the value a JSON parser produced: Long or Double for numbers, String, JSONArray or
	 * JSONObject. A null value returns the wrapper untouched, so null stays null for every type.
	 */
	public Object fromJson(SerializationContext context, Object object) {
		if(! (object instanceof PEPropertyWrapper)) {
			throw new RuntimeException("invalide argument");
		}
		
		PEPropertyWrapper prop = (PEPropertyWrapper)object;
		Object ret = null;
		Object value = prop.getValue();
		
		// first, handle null case
		if( value == null) {
			return prop;
		}
		
		int type = prop.getType();
		
		switch(type) {
		
		case PEPropertyWrapper.TYPE_BOOLEAN:
		case PEPropertyWrapper.TYPE_LONG:
		case PEPropertyWrapper.TYPE_CHAR:
		case PEPropertyWrapper.TYPE_STRING:
			prop.setValue(value);
			break;
			

			
		case PEPropertyWrapper.TYPE_INT:
		case PEPropertyWrapper.TYPE_SHORT:
			// Whole numbers arrive as Long, and intValue keeps only the low 32 bits: 42 stays 42,
			// but 4294967297 becomes 1. A Double here fails the cast.
			Long lvalue = (Long)value;
			Integer ivalue = lvalue.intValue();
			prop.setValue(ivalue);
			break;
		// Accepts both Double and Long, since a whole number may have been written without a
		// decimal point.
		case PEPropertyWrapper.TYPE_FLOAT:
			// For example, Long 3 gives 3.0f, and Double 0.1 is rounded to the nearest float.
			Double dvalue = ((Number)value).doubleValue();
			Float fvalue = dvalue.floatValue();
			prop.setValue(fvalue);
			break;
		case PEPropertyWrapper.TYPE_DOUBLE:
			if(value instanceof Double) {
				prop.setValue(value);
			} else if (value instanceof Long) {
				prop.setValue(((Long)value).doubleValue());
			}
			break;
		case PEPropertyWrapper.TYPE_BYTE:
			throw new RuntimeException( "to be implemented" );
	
		case PEPropertyWrapper.TYPE_OBJECT:
			ret = context.deserialize(value);
			prop.setValue(ret);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_BOOLEAN:
			JSONArray vals = (JSONArray)value;
			Boolean[] valObjs = new Boolean[vals.size()];
			int i = 0;
			Iterator it = vals.iterator();
			while( it.hasNext()) {
				valObjs[i] = (Boolean)it.next();
				i++;
			}
			prop.setValue(valObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_BYTE:	
			throw new RuntimeException( "to be implemented" );
			
			
		case PEPropertyWrapper.TYPE_ARRAYOF_INT:
		case PEPropertyWrapper.TYPE_ARRAYOF_SHORT:
			JSONArray valsi = (JSONArray)value;
			// Int and short arrays both come back as Integer[]; null elements stay null, and each
			// Long is narrowed as in the scalar case.
			Integer[] valIntObjs = new Integer[valsi.size()];
			i = 0;
			it = valsi.iterator();
			while( it.hasNext()) {
				Object val = it.next();
				valIntObjs[i]= val == null ? null : ((Long)val).intValue();
				i++;
			}
			prop.setValue(valIntObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_LONG:
			JSONArray vall = (JSONArray)value;
			// Unlike the other numeric arrays, this builds a primitive long[], so a null element
			// throws a NullPointerException when unboxed.
			long[] valLongObjs = new long[vall.size()];
			i = 0;
			it = vall.iterator();
			while( it.hasNext()) {
				valLongObjs[i]= (Long)it.next();
				i++;
			}
			prop.setValue(valLongObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_FLOAT:
			JSONArray valf = (JSONArray)value;
			Float[] valFloatObjs = new Float[valf.size()];
			i = 0;
			it = valf.iterator();
			while( it.hasNext()) {
				Object val = it.next();
				valFloatObjs[i]= val == null ? null : ((Number)val).floatValue();
				i++;
			}
			prop.setValue(valFloatObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_DOUBLE:	
			JSONArray vald = (JSONArray)value;
			Double[] valDoubleObjs = new Double[vald.size()];
			i = 0;
			it = vald.iterator();
			while( it.hasNext()) {
				Object val = it.next();
				// Elements that are neither Double nor Long, such as null, stay null in their slot.
				if ( val instanceof Double) {
					valDoubleObjs[i] = (Double)val;
				} else if ( val instanceof Long) {
					valDoubleObjs[i] = ((Long)val).doubleValue();
				}
				i++;
			}
			prop.setValue(valDoubleObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_CHAR:
			JSONArray valc = (JSONArray)value;
			char[] valCharObjs = new char[valc.size()];
			i = 0;
			it = valc.iterator();
			while( it.hasNext()) {
				// Only the first character of each String is kept, so "xy" gives 'x'; an empty
				// string throws StringIndexOutOfBoundsException.
				valCharObjs[i]= ((String)it.next()).charAt(0);
				i++;
			}
			prop.setValue(valCharObjs);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_STRING:
			JSONArray vals2 = (JSONArray)value;
			String[] valStringObjs = new String[vals2.size()];
			i = 0;
			it = vals2.iterator();
			while( it.hasNext()) {
				valStringObjs[i]= (String)it.next();
				i++;
			}
			prop.setValue(valStringObjs);
			break;
			
			
		case PEPropertyWrapper.TYPE_ARRAYOF_OBJECT:
			ret = context.deserialize(value);
			prop.setValue(ret);
			break;
		case PEPropertyWrapper.TYPE_HASHMAP:
			HashMap map = new HashMap();
			JSONObject mapJson = (JSONObject)value;
			it = mapJson.keySet().iterator();
			while(it.hasNext()) {
				Object key = it.next();
				// JSON names are always strings, so the context's result for that text becomes the
				// map key; for the sentinel that result is dropped and null is used instead.
				if("_NULLKEY_".equals(key)){
					ACCELogger.logWarning(this, "toJson", "null key in hashmap", null);
				}
				Object k = context.deserialize(key);
				Object v = context.deserialize(mapJson.get(key));
				map.put("_NULLKEY_".equals(key)?null:k, v);
			}
			prop.setValue(map);
			
			break;
		case PEPropertyWrapper.TYPE_HASHTABLE:
			Hashtable table = new Hashtable();
			JSONObject tableJson = (JSONObject)value;
			it = tableJson.keySet().iterator();
			while(it.hasNext()) {
				Object key = it.next();
				Object k = context.deserialize(key);
				Object v = context.deserialize(tableJson.get(key));
				table.put(k, v);
			}
			prop.setValue(table);
			
			break;
			
		case PEPropertyWrapper.TYPE_DATE:
			ret = Util.parseDateTime((String)value);
			prop.setValue(ret);
			break;
		case PEPropertyWrapper.TYPE_ARRAYOF_DATE:
			// Unlike toJson, which passes a date array to the context, this parses each String
			// element directly into a Date[].
			JSONArray dates = (JSONArray)value;
			Date[] dateValues = new Date[dates.size()];
			i = 0;
			it = dates.iterator();
			while( it.hasNext()) {
				dateValues[i] = Util.parseDateTime((String)it.next());
				i++;
			}
			prop.setValue(dateValues);
			break;
			
		default:
			throw new RuntimeException( "not implemented for property type: " + type);
		}

		return prop;
	}

	/**
	 * Returns null when obj has no "properties" entry, and an empty list when that entry has no
	 * members. The entry must be an OrderedJSONObject, so that getOrder yields names in stored
	 * order, and each member needs a numeric "type". Results are added in that order.
	 */
	public static List deserializeProperties(SerializationContext context, JSONObject obj, Object parent) {
		List list = new ArrayList();

		OrderedJSONObject props = (OrderedJSONObject)obj.get("properties" );
		if(props != null) {		
			// props are stored as key-value dictionary		
			Iterator<String> pit = props.getOrder();
			while( pit.hasNext()) {
				String propName = pit.next();
				JSONObject jprop = (JSONObject)props.get(propName);
				int type = ((Long)jprop.get("type")).intValue();
				PEPropertyWrapper prop = new PEPropertyWrapper(propName, type, jprop.get("value"), parent);
				// _listAction is read only for arrays of objects; every other wrapper keeps the
				// constructor's list mode of 0.
				if(type == PEPropertyWrapper.TYPE_ARRAYOF_OBJECT && jprop.get("_listAction") != null) {
					Integer listMode = jprop.get("_listAction") == null? 3 : ((Long)jprop.get("_listAction")).intValue();
					prop.setListMode(listMode);
				}
				
				Object ret = context.deserialize(prop);
				list.add(ret);
			}
		} else {
			return null;
		}
		
		return list;
	}
}
