// Stand-in for the process engine API's parameter of a step: a parameter definition with its value.
package filenet.vw.api;

public class VWParameter {
	private final VWParameterDefinition def;
	private final Object value;

	VWParameter(VWParameterDefinition def, Object value) {
		this.def = def;
		this.value = value;
	}

	public String getName() { return def.getName(); }
	public String getAuthoredName() { return def.getName(); }
	public String getDescription() { return def.getDescription(); }
	public int getFieldType() { return def.getDataType(); }
	public int getMode() { return def.getMode(); }
	public boolean isArray() { return def.getIsArray(); }
	public boolean isSystemParameter() { return def.getName().startsWith("F_"); }
	public Object getValue() { return value; }
}
