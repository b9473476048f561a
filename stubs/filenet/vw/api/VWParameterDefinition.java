// Stand-in for the process engine API's parameter of an operation.
package filenet.vw.api;

public class VWParameterDefinition extends VWNamed {
	private int type, mode;
	private boolean array;
	private String value;

	VWParameterDefinition(String name) {
		super(name);
	}

	public int getDataType() { return type; }
	public void setDataType(int type) { this.type = type; }
	/** 1 in, 2 out, 3 in and out. */
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public boolean getIsArray() { return array; }
	public void setIsArray(boolean array) { this.array = array; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
