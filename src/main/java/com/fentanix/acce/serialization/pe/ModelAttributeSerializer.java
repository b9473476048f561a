/*
 * Describes one attribute (name, field type, array flag and value) and converts such descriptions
 * to and from JSON. toJson writes Name, Type, IsArray and Value as PEPropertyWrapper entries into
 * a single JSONObject, choosing Value's property type from the field type and array flag. fromJson
 * takes the parent PE object from the PEPropertyCallContext on top of the context's stack and
 * reads that parent's VWAttributeInfo. It applies pending create or delete actions, or otherwise
 * the edited Value, writes the info back to the parent and returns a fresh descriptor. JSON
 * numbers arrive as Long and are turned into Double or Integer by field type before they are
 * stored.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWOperationDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemAdministration;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * JSON serializes a single attribute of a VWAttributeInfo
 */
public class ModelAttributeSerializer implements Serializer {
	/**
	 * Shared instance used in the Serializer role; its own fields stay at their defaults because
	 * toJson and fromJson work on the object passed in or on a new instance.
	 */
	public static final ModelAttributeSerializer instance = new ModelAttributeSerializer();

	/**
	 * Descriptor fields, assigned only by the four-argument constructor and read through the
	 * getters below.
	 */
	String m_name;
	int m_type;
	boolean m_isArray;
	Object m_obj;

	/**
	 * Leaves every field at null, zero or false, which suits an instance used only as a
	 * Serializer.
	 */
	public ModelAttributeSerializer() {
	}

	public ModelAttributeSerializer(String name, int type, boolean isArray, Object obj) {
		m_name = name;
		m_type = type;
		m_isArray = isArray;
		m_obj = obj;
	}

	public String getName() {
		return m_name;
	}

	public int getType() {
		return m_type;
	}

	public boolean isArray() {
		return m_isArray;
	}

	public Object getValue() {
		return m_obj;
	}

	/**
	 * The argument must be a ModelAttributeSerializer or the cast throws ClassCastException; each
	 * wrapper below is built around jobj, and the results of context.serialize are discarded while
	 * jobj itself is returned.
	 */
	public Object toJson(SerializationContext context, Object object) {
		ModelAttributeSerializer mt = (ModelAttributeSerializer) object;

		JSONObject jobj = new JSONObject();

		PEPropertyWrapper prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, mt.m_name, jobj);
		context.serialize(prop);

		// The type and flag are boxed because the wrapper takes its value as an Object.
		prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, Integer.valueOf(mt.m_type), jobj);
		context.serialize(prop);

		prop = new PEPropertyWrapper("IsArray", PEPropertyWrapper.TYPE_BOOLEAN, Boolean.valueOf(mt.m_isArray), jobj);
		context.serialize(prop);

		// Map the attribute field type to the property type of the value
		switch (mt.m_type) {
		// Each attribute field type picks a scalar or array property type for Value; for example
		// type 1 with isArray true is written as TYPE_ARRAYOF_INT, otherwise TYPE_INT.
		case 1:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_INT, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_INT, mt.m_obj, jobj);
			break;
		case 2:
		case 128:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_STRING, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_STRING, mt.m_obj, jobj);
			break;
		case 4:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_BOOLEAN, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_BOOLEAN, mt.m_obj, jobj);
			break;
		case 8:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_FLOAT, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_FLOAT, mt.m_obj, jobj);
			break;
		// Type 16 maps to TYPE_DATE when scalar, unlike 32, 64 and the default, which all use
		// TYPE_OBJECT and TYPE_ARRAYOF_OBJECT.
		case 16:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_DATE, mt.m_obj, jobj);
			break;
		case 32:
		case 64:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_OBJECT, mt.m_obj, jobj);
			break;
		default:
			if (mt.m_isArray)
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, mt.m_obj, jobj);
			else
				prop = new PEPropertyWrapper("Value", PEPropertyWrapper.TYPE_OBJECT, mt.m_obj, jobj);
			break;

		}

		// Every branch of the switch, the default included, replaces prop, so this always
		// serializes the Value entry and never repeats IsArray.
		context.serialize(prop);

		return jobj;
	}

	/**
	 * JSON deserializes a ModelAttributeSerializer object from JSON, applying any
	 * pending create or delete actions to the parent's attribute info
	 */
	public Object fromJson(SerializationContext context, Object object) {
		// The element must carry "_elementIndex" as a number (parsed as Long), "_id" and, for
		// edits, "properties"; if "_elementIndex" is missing, the intValue call throws
		// NullPointerException.
		JSONObject obj = (JSONObject) object;
		JSONArray pendingActions = (JSONArray) obj.get("_pendingActions");
		int theIndex = ((Long) obj.get("_elementIndex")).intValue();

		ModelAttributeSerializer vdef = null;

		// The call context on top of the stack must be a PEPropertyCallContext; its parent is the
		// PE object that owns the attribute info.
		Object parent = ((PEPropertyCallContext) context.getCallContext()).getParent();
		int listMode = ((PEPropertyCallContext) context.getCallContext()).getListMode();

		String theId = (String) obj.get("_id");
		VWAttributeInfo theAttributeInfo = getAttributeInfo(parent);

		// Check any pending actions
		if (pendingActions != null && pendingActions.size() > 0) {
			// Actions run in array order; a later CreateAction replaces the descriptor made by an
			// earlier one, and a DeleteAction returns at once, so any actions after it are not
			// applied.
			Iterator<JSONObject> it = pendingActions.iterator();
			while (it.hasNext()) {
				JSONObject pendingAction = it.next();
				String type = (String) pendingAction.get("type");
				if ("CreateAction".equals(type)) {
					JSONObject args = (JSONObject) pendingAction.get("params");
					String theName = (String) args.get("name");
					// JSON integers are read as Long, so the field type is cast to Long and then
					// narrowed to int.
					int theType = ((Long) args.get("type")).intValue();
					boolean isArray = ((Boolean) args.get("isArray")).booleanValue();
					Object objValue = args.get("value");

					// If isArray is true but the value is not a JSONArray, the scalar branch
					// stores it, while the descriptor still reports isArray as true.
					if (isArray && objValue instanceof JSONArray) {
						ArrayList<Object> objs = new ArrayList<Object>();

						Iterator it2 = ((JSONArray) objValue).iterator();
						while (it2.hasNext()) {
							Object nextValue = it2.next();
							// Type 8 (float) turns Long items into Double and type 1 (int) turns
							// them into Integer; for example [3, 2.5] with type 8 becomes 3.0 and
							// 2.5, with 2.5 left as it was parsed.
							if (theType == 8 && nextValue instanceof Long) {
								nextValue = new Double(((Long) nextValue).doubleValue());
							} else if (theType == 1 && nextValue instanceof Long) {
								nextValue = new Integer(((Long) nextValue).intValue());
							}
							objs.add(nextValue);
						}

						Object[] objArray = objs.toArray();
						theAttributeInfo.setFieldValue(theName, objArray);
						vdef = new ModelAttributeSerializer(theName, theType, isArray, objArray);
					} else {
						if (theType == 8 && objValue instanceof Long) {
							objValue = new Double(((Long) objValue).doubleValue());
						} else if (theType == 1 && objValue instanceof Long) {
							objValue = new Integer(((Long) objValue).intValue());
						}
						theAttributeInfo.setFieldValue(theName, objValue);
						vdef = new ModelAttributeSerializer(theName, theType, isArray, objValue);
					}

					// Pushes the changed info back to the parent after each create.
					setAttributeInfo(parent, theAttributeInfo);
				} else if ("DeleteAction".equals(type)) {
					JSONObject args = (JSONObject) pendingAction.get("params");
					// The field to delete is taken from the element's "_id", not from the action's
					// params.
					String theName = (String) obj.get("_id");
					theAttributeInfo.deleteField(theName);
					setAttributeInfo(parent, theAttributeInfo);
					return null; // indicates that the property should be deleted
				}
			}
		}

		// Reached when there were no pending actions or none of them was a create.
		if (vdef == null) {
			// No create action so assume "modify" action and update the value in place

			JSONObject jProperties = (JSONObject) obj.get("properties");

			// Value holds a serialized wrapper: its "value" is the data and its "type" is a
			// PEPropertyWrapper TYPE_ constant, which is the kind of value convertToBasicType
			// compares against.
			JSONObject jValue = (JSONObject) jProperties.get("Value");
			if (jValue != null) {
				Object objValue = jValue.get("value");
				long theType = (Long) jValue.get("type");
				Object fieldValue = null;

				if (objValue instanceof JSONArray) {
					ArrayList objs = new ArrayList();

					Iterator it2 = ((JSONArray) objValue).iterator();
					while (it2.hasNext()) {
						objs.add(it2.next());
					}
					Object[] objArray = objs.toArray();
					// Conversion runs only when getVWFieldType returns a negative result for the
					// raw array; for example, Long items with TYPE_ARRAYOF_INT become Integer.
					if (VWFieldType.getVWFieldType(objArray) < 0)
						objArray = convertToBasicType(objArray, theType);
					theAttributeInfo.setFieldValue(theId, objArray);
				} else {
					if (VWFieldType.getVWFieldType(objValue) < 0)
						objValue = convertToBasicType(objValue, theType);
					theAttributeInfo.setFieldValue(theId, objValue);
				}

				setAttributeInfo(parent, theAttributeInfo);
			}

			// The returned descriptor is read back from the attribute info, so it reflects what is
			// stored there even when no Value was sent.
			Object theValue = theAttributeInfo.getFieldValue(theId);
			int theType = theAttributeInfo.getFieldType(theId);
			boolean isArray = theAttributeInfo.isFieldArray(theId);
			vdef = new ModelAttributeSerializer(theId, theType, isArray, theValue);

		}

		return vdef;
	}

	/**
	 * TYPE_ARRAYOF_FLOAT converts Long items to Double; TYPE_ARRAYOF_INT casts every item to Long and
	 * throws for any other item type.
	 */
	private Object[] convertToBasicType(Object[] objArray, long theType) {
		// Writes into a new array and leaves the input untouched; with any type other than the two
		// array types, items are copied as they are.
		Object[] retObj = new Object[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			if (theType == PEPropertyWrapper.TYPE_ARRAYOF_FLOAT) {
				if (objArray[i] instanceof Long) {
					retObj[i] = new Double(((Long) objArray[i]).doubleValue());
				} else
					retObj[i] = objArray[i];
			} else if (theType == PEPropertyWrapper.TYPE_ARRAYOF_INT) {
				// Every item must be a Long or the cast throws; intValue keeps only the low 32
				// bits, so values outside the int range change.
				retObj[i] = new Integer(((Long) objArray[i]).intValue());
			} else
				retObj[i] = objArray[i];
		}
		return retObj;
	}

	/**
	 * Scalar counterpart: TYPE_FLOAT becomes Double, TYPE_INT becomes Integer, and TYPE_INT throws
	 * unless the value is a Long.
	 */
	private Object convertToBasicType(Object obj, long theType) {
		// With any type other than TYPE_FLOAT or TYPE_INT, the value is returned unchanged.
		Object retObj = null;

		if (theType == PEPropertyWrapper.TYPE_FLOAT) {
			if (obj instanceof Long) {
				retObj = new Double(((Long) obj).doubleValue());
			} else
				retObj = obj;
		} else if (theType == PEPropertyWrapper.TYPE_INT) {
			// A non-Long value throws ClassCastException here, and values beyond the int range are
			// narrowed by intValue.
			retObj = new Integer(((Long) obj).intValue());
		} else
			retObj = obj;

		return retObj;
	}

	/**
	 * Does a linear scan and returns the first entry whose name equals theId, or null if none
	 * does; every entry must be a ModelAttributeSerializer.
	 */
	private ModelAttributeSerializer findModelAttribute(String theId, Object[] theList) {
		for (int i = 0; i < theList.length; i++) {
			ModelAttributeSerializer vdef = (ModelAttributeSerializer) theList[i];
			if (theId.equals(vdef.getName())) {
				return vdef;
			}
		}

		return null;
	}

	/**
	 * Reads the attribute info from whichever of nine PE definition types the parent is; any other
	 * parent, null included, yields null.
	 */
	private VWAttributeInfo getAttributeInfo(Object parent) {
		VWAttributeInfo theAttributeInfo = null;
		if (parent instanceof VWApplicationSpaceDefinition) {
			theAttributeInfo = ((VWApplicationSpaceDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWOperationDefinition) {
			theAttributeInfo = ((VWOperationDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWQueueDefinition) {
			theAttributeInfo = ((VWQueueDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWRoleDefinition) {
			theAttributeInfo = ((VWRoleDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWSystemAdministration) {
			theAttributeInfo = ((VWSystemAdministration) parent).getAttributeInfo();
		} else if (parent instanceof VWSystemConfiguration) {
			theAttributeInfo = ((VWSystemConfiguration) parent).getAttributeInfo();
		} else if (parent instanceof VWWorkBasketColumnDefinition) {
			theAttributeInfo = ((VWWorkBasketColumnDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWWorkBasketDefinition) {
			theAttributeInfo = ((VWWorkBasketDefinition) parent).getAttributeInfo();
		} else if (parent instanceof VWWorkBasketFilterDefinition) {
			theAttributeInfo = ((VWWorkBasketFilterDefinition) parent).getAttributeInfo();
		}
		return theAttributeInfo;
	}

	/**
	 * Does nothing for a parent that is not one of the nine types handled by getAttributeInfo.
	 */
	private void setAttributeInfo(Object parent, VWAttributeInfo theAttributeInfo) {
		if (parent instanceof VWApplicationSpaceDefinition) {
			((VWApplicationSpaceDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWOperationDefinition) {
			((VWOperationDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWQueueDefinition) {
			((VWQueueDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWRoleDefinition) {
			((VWRoleDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWSystemAdministration) {
			((VWSystemAdministration) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWSystemConfiguration) {
			((VWSystemConfiguration) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWWorkBasketColumnDefinition) {
			((VWWorkBasketColumnDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWWorkBasketDefinition) {
			((VWWorkBasketDefinition) parent).setAttributeInfo(theAttributeInfo);
		} else if (parent instanceof VWWorkBasketFilterDefinition) {
			((VWWorkBasketFilterDefinition) parent).setAttributeInfo(theAttributeInfo);
		}
	}

}
