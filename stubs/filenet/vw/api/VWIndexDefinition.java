// Stand-in for the process engine API's index of a queue, roster or event log: the fields it orders by.
package filenet.vw.api;

public class VWIndexDefinition extends VWNamed {
	private final boolean system;
	private String[] fieldNames;

	VWIndexDefinition(String name, String[] fieldNames, boolean system) {
		super(name);
		this.fieldNames = fieldNames;
		this.system = system;
	}

	public String getAuthoredName() { return name; }
	public boolean isSystemIndex() { return system; }
	public boolean isMandatorySystemIndex() { return system; }
	public String[] getFieldNames() { return fieldNames; }
	public void setFieldNames(String[] names) { fieldNames = names; }
	public String[] getAuthoredFieldNames() { return fieldNames; }
}
