// Stand-in for the process engine API's work basket filter: a prompt for a value that an exposed field is compared with.
package filenet.vw.api;

public class VWWorkBasketFilterDefinition extends VWNamed {
	private VWExposedFieldDefinition searchField;
	private String prompt;
	private int operator;

	VWWorkBasketFilterDefinition(String name) {
		super(name);
	}

	public int getType() { return searchField == null ? 0 : searchField.getFieldType(); }
	public String getPrompt() { return prompt; }
	public void setPrompt(String prompt) { this.prompt = prompt; }
	public VWExposedFieldDefinition getSearchField() { return searchField; }
	public int getOperator() { return operator; }
	public void setOperator(int operator) { this.operator = operator; }

	public void setSearchField(VWExposedFieldDefinition field, int operator) {
		searchField = field;
		this.operator = operator;
	}
}
