// Stand-in for the process engine API's work basket (in-basket) of a queue: its columns, filters and query.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a queue's work basket: index name, filter string, and column and filter lists, which the
 * JSON constructor fills with fields looked up on the queue definition. Array setters replace a
 * list with a new list of the elements; create methods append and return the entry.
 */
public class VWWorkBasketDefinition extends VWNamed {
	private final String queueName;
	private String indexName, queryFilter;
	private boolean showWorkForAllUsers;
	private List<VWWorkBasketColumnDefinition> columns = new ArrayList<VWWorkBasketColumnDefinition>();
	private List<VWWorkBasketFilterDefinition> filters = new ArrayList<VWWorkBasketFilterDefinition>();

	VWWorkBasketDefinition(String name, String queueName) {
		super(name);
		this.queueName = queueName;
	}

	VWWorkBasketDefinition(JSONObject c, VWQueueDefinition q) {
		this(Region.str(c, "name"), q.getName());
		description = Region.str(c, "description");
		indexName = Region.str(c, "index");
		queryFilter = Region.str(c, "filter");
		showWorkForAllUsers = Region.bool(c, "showWorkForAllUsers");
		for (JSONObject col : Region.list(c, "columns"))
			createWorkBasketColumnDefinition(Region.str(col, "prompt"), q.getField(Region.str(col, "field"))).setSortable(Region.bool(col, "sortable"));
		for (JSONObject f : Region.list(c, "filters")) {
			VWWorkBasketFilterDefinition d = createWorkBasketFilterDefinition(Region.str(f, "name"));
			d.setPrompt(Region.str(f, "prompt"));
			d.setSearchField(q.getField(Region.str(f, "field")), Region.num(f, "operator"));
		}
	}

	public String getQueueName() { return queueName; }
	public String getIndexName() { return indexName; }
	public void setIndexName(String name) { indexName = name; }
	public String getQueryFilterString() { return queryFilter; }
	public void setQueryFilterString(String filter) { queryFilter = filter; }
	public boolean isShowWorkForAllUsers() { return showWorkForAllUsers; }
	public VWWorkBasketColumnDefinition[] getWorkBasketColumnDefinitions() { return columns.toArray(new VWWorkBasketColumnDefinition[0]); }
	public void setWorkBasketColumnDefinitions(VWWorkBasketColumnDefinition[] c) { columns = new ArrayList<VWWorkBasketColumnDefinition>(Arrays.asList(c)); }
	public VWWorkBasketFilterDefinition[] getWorkBasketFilterDefinitions() { return filters.toArray(new VWWorkBasketFilterDefinition[0]); }
	public void setWorkBasketFilterDefinitions(VWWorkBasketFilterDefinition[] f) { filters = new ArrayList<VWWorkBasketFilterDefinition>(Arrays.asList(f)); }
	public void deleteWorkBasketColumnDefinition(String name) { Region.remove(columns, name); }
	public void deleteWorkBasketFilterDefinition(String name) { Region.remove(filters, name); }

	public VWWorkBasketColumnDefinition createWorkBasketColumnDefinition(String prompt, VWExposedFieldDefinition field) {
		VWWorkBasketColumnDefinition c = new VWWorkBasketColumnDefinition(prompt, field);
		columns.add(c);
		return c;
	}

	public VWWorkBasketFilterDefinition createWorkBasketFilterDefinition(String name) {
		VWWorkBasketFilterDefinition f = new VWWorkBasketFilterDefinition(name);
		filters.add(f);
		return f;
	}
}
