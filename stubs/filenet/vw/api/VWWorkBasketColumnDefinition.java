// Stand-in for the process engine API's work basket column: an exposed field shown under a prompt.
package filenet.vw.api;

public class VWWorkBasketColumnDefinition extends VWNamed {
	private VWExposedFieldDefinition column;
	private String indexName, prompt;
	private boolean sortable;

	/** A column is named after its field. */
	VWWorkBasketColumnDefinition(String prompt, VWExposedFieldDefinition column) {
		super(column == null ? prompt : column.getName());
		this.prompt = prompt;
		this.column = column;
	}

	public int getType() { return column == null ? 0 : column.getFieldType(); }
	public VWExposedFieldDefinition getColumn() { return column; }
	public void setColumn(VWExposedFieldDefinition column) { this.column = column; }
	public String getIndexName() { return indexName; }
	public void setIndexName(String name) { indexName = name; }
	public String getPrompt() { return prompt; }
	public void setPrompt(String prompt) { this.prompt = prompt; }
	public boolean isSortable() { return sortable; }
	public void setSortable(boolean sortable) { this.sortable = sortable; }
}
