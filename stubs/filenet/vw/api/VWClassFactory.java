// Stand-in for the process engine API's factory of detached definitions and derived names.
package filenet.vw.api;

public class VWClassFactory {
	/** The name work items and work baskets address the queue by. */
	public static String VWQueueDefinition_getLogicalName(VWQueueDefinition queue, long unused) {
		return queue.getName();
	}

	/** A column not yet in a work basket; without a field it refers to the field by name. */
	public static VWWorkBasketColumnDefinition createVWWorkBasketColumnDefinition(String prompt, boolean sortable, String indexName,
			VWExposedFieldDefinition field, String fieldName, long unused) {
		VWWorkBasketColumnDefinition c = new VWWorkBasketColumnDefinition(prompt, field != null ? field : new VWExposedFieldDefinition(fieldName, 0, 0, false));
		c.setSortable(sortable);
		c.setIndexName(indexName);
		return c;
	}

	/** A filter not yet in a work basket; without a field it refers to the field by name. */
	public static VWWorkBasketFilterDefinition createVWWorkBasketFilterDefinition(String name, String description, String prompt, int operator,
			VWExposedFieldDefinition field, String fieldName, long unused) {
		VWWorkBasketFilterDefinition f = new VWWorkBasketFilterDefinition(name);
		f.setDescription(description);
		f.setPrompt(prompt);
		f.setSearchField(field != null ? field : new VWExposedFieldDefinition(fieldName, 0, 0, false), operator);
		return f;
	}
}
