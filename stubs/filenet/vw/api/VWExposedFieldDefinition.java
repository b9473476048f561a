// Stand-in for the process engine API's exposed field of a queue, roster or event log.
package filenet.vw.api;

public class VWExposedFieldDefinition extends VWNamed {
	private final int type;
	private final boolean system;
	private int length;
	private boolean caseEventUpdate;
	private String valueProvider;

	VWExposedFieldDefinition(String name, int type, int length, boolean system) {
		super(name);
		this.type = type;
		this.length = length;
		this.system = system;
	}

	public String getAuthoredName() { return name; }
	public int getFieldType() { return type; }
	public int getLength() { return length; }
	public void setLength(int length) { this.length = length; }
	/** The data field that gives the value: the field of the same name. */
	public String getSourceName() { return name; }
	/** 1 for a user data field, 2 for a system field. */
	public int getFieldSourceType() { return name.startsWith("F_") ? 2 : 1; }
	public boolean isSystemField() { return name.startsWith("F_"); }
	public boolean isMandatorySystemField() { return system; }
	public boolean isCaseEventUpdateEnabled() { return caseEventUpdate; }
	public void setCaseEventUpdateEnabled(boolean enabled) { caseEventUpdate = enabled; }
	public String getValueProvider() { return valueProvider; }
	public void setValueProvider(String provider) { valueProvider = provider; }
}
