/*
 * Holds one property while it is serialized: its name, numeric type code, value, owning parent and
 * a list mode. The serializer reads these fields to choose a JSON shape, and on the way back it
 * replaces the value in place through setValue, so one wrapper carries raw JSON in and Java data
 * out.
 */
package com.fentanix.acce.serialization.pe;

import com.ibm.json.java.JSONObject;

public final class PEPropertyWrapper {
	
	/**
	 * Codes 1 through 24 are written as "type" by toJson and read back by deserializeProperties,
	 * so changing one breaks data already stored.
	 */
	public static final int TYPE_BOOLEAN = 0x00000001;
	
	public static final int TYPE_BYTE = 0x00000002;
	
	public static final int TYPE_INT = 0x00000003;
	
	public static final int TYPE_SHORT = 0x00000004;
	
	public static final int TYPE_LONG = 0x00000005;
	
	public static final int TYPE_FLOAT = 0x00000006;

	public static final int TYPE_DOUBLE = 0x00000007;
	
	public static final int TYPE_CHAR = 0x00000008;
	
	public static final int TYPE_STRING = 0x00000009;
	
	public static final int TYPE_OBJECT = 0x0000000A;
	
	public static final int TYPE_ARRAYOF_BOOLEAN = 0x0000000B;
	
	public static final int TYPE_ARRAYOF_BYTE = 0x0000000C;
	
	public static final int TYPE_ARRAYOF_INT = 0x0000000D;
	
	public static final int TYPE_ARRAYOF_SHORT = 0x0000000E;
	
	public static final int TYPE_ARRAYOF_LONG = 0x0000000F;

	public static final int TYPE_ARRAYOF_FLOAT = 0x00000010;

	public static final int TYPE_ARRAYOF_DOUBLE = 0x00000011;
	
	public static final int TYPE_ARRAYOF_CHAR = 0x00000012;
	
	public static final int TYPE_ARRAYOF_STRING = 0x00000013;
	
	public static final int TYPE_ARRAYOF_OBJECT = 0x00000014;
	
	public static final int TYPE_HASHMAP = 0x00000015;
	
	public static final int TYPE_HASHTABLE = 0x00000016;
	
	public static final int TYPE_DATE = 0x00000017;
	
	public static final int TYPE_ARRAYOF_DATE = 0x00000018;

	
	private Object parent;
	private String name;
	private Object value;
	private int type;
	/**
	 * Starts at 0 in both constructors; deserializeProperties sets it from "_listAction" for
	 * arrays of objects.
	 */
	private Integer listMode; // valid for list properties. 
	
	public static final long INTERNAL_NUM = 0xEAL;

	public PEPropertyWrapper(String name,int type, Object value, Object parent) {
		this.name = name;
		this.value = value;
		this.parent = parent;
		this.type = type;
		this.listMode = 0;
	}
	
	/**
	 * Java picks this overload when the argument is statically an array; it stores the value
	 * exactly as the other constructor does.
	 */
	public PEPropertyWrapper(String name, int type, Object[] value, Object parent) {
		this.name = name;
		this.value = value;
		this.parent = parent;
		this.type = type;
		this.listMode = 0;
	}
	
	/**
	 * @return the parent
	 */
	public Object getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(JSONObject parent) {
		this.parent = parent;
	}

	/**
	 * @return the listMode
	 */
	public Integer getListMode() {
		return listMode;
	}

	/**
	 * @param listMode the listMode to set
	 */
	public void setListMode(Integer listMode) {
		this.listMode = listMode;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}
	
	
	
	/**
	 * @param value the value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
	

}
