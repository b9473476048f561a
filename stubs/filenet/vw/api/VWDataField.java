// Stand-in for the process engine API's data field of a work item or log record.
package filenet.vw.api;

import java.io.Serializable;

public class VWDataField implements Serializable {
	private final String name;
	private final int type;
	private final boolean array, system;
	private Object value;

	VWDataField(String name, int type, boolean array, boolean system, Object value) {
		this.name = name;
		this.type = type;
		this.array = array;
		this.system = system;
		this.value = value;
	}

	public String getName() { return name; }
	public String getAuthoredName() { return name; }
	public int getFieldType() { return type; }
	public boolean isArray() { return array; }
	public boolean getIsSystemField() { return system; }
	/** 3: the field is read and written by the steps (in and out). */
	public int getMode() { return 3; }
	public boolean getIsWritable() { return !system; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
}
