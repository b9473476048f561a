// Stand-in for the process engine API's queue definition: fields, indexes, work baskets, operations and security of a queue.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VWQueueDefinition extends VWTableDefinition {
	static final String[] SYSTEM = Arrays.copyOf(VWRecord.SYSTEM, 11);
	private final int type;
	private boolean connector;
	private VWParticipant[] readSecurity = {}, writeSecurity = {};
	final List<VWWorkBasketDefinition> workBaskets = new ArrayList<VWWorkBasketDefinition>();
	private final List<VWOperationDefinition> operations = new ArrayList<VWOperationDefinition>();

	VWQueueDefinition(String name, int type) {
		super(name, SYSTEM);
		this.type = type;
	}

	VWQueueDefinition(JSONObject c) {
		super(c, SYSTEM);
		type = Region.num(c, "type");
		connector = Region.bool(c, "connector");
		readSecurity = Region.px(c, "readSecurity");
		writeSecurity = Region.px(c, "writeSecurity");
		for (JSONObject b : Region.list(c, "workBaskets"))
			workBaskets.add(new VWWorkBasketDefinition(b, this));
		for (JSONObject o : Region.list(c, "operations"))
			operations.add(new VWOperationDefinition(o));
	}

	public static VWExposedFieldDefinition[] optionalSystemFields() { return optional(Arrays.copyOfRange(VWRecord.SYSTEM, 11, 13)); }

	/** 1 work queue, 2 user queue, 3 system queue. */
	public int getQueueType() { return type; }
	public boolean getIsConnectorQueue() { return connector; }
	public void setIsConnectorQueue(boolean connector) { this.connector = connector; }
	public VWParticipant[] getReadSecurityPx() { return readSecurity; }
	public void setReadSecurityPx(VWParticipant[] px) { readSecurity = px; }
	public VWParticipant[] getWriteSecurityPx() { return writeSecurity; }
	public void setWriteSecurityPx(VWParticipant[] px) { writeSecurity = px; }
	public VWWorkBasketDefinition[] getWorkBasketDefinitions() { return workBaskets.toArray(new VWWorkBasketDefinition[0]); }
	public void deleteWorkBasketDefinition(String name) { Region.remove(workBaskets, name); }
	public VWOperationDefinition[] getOperations() { return operations.toArray(new VWOperationDefinition[0]); }
	public VWOperationDefinition getOperation(String name) { return Region.find(operations, name); }
	public void deleteOperation(String name) { Region.remove(operations, name); }

	public VWWorkBasketDefinition createWorkBasketDefinition(String name) {
		VWWorkBasketDefinition b = new VWWorkBasketDefinition(name, getName());
		workBaskets.add(b);
		return b;
	}

	public VWOperationDefinition createOperation(String name) {
		VWOperationDefinition o = new VWOperationDefinition(name);
		operations.add(o);
		return o;
	}

	/** A field that a work basket shows or filters on stays until the basket lets it go. */
	public void deleteFieldDefinition(String name) {
		for (VWWorkBasketDefinition b : workBaskets) {
			for (VWWorkBasketColumnDefinition c : b.getWorkBasketColumnDefinitions())
				if (c.getColumn() != null && c.getColumn().getName().equals(name))
					throw new VWException("vw.api.VWQueueDefinitionCantDeleteFiledUsedByWBColumn", "Field " + name + " is a column of work basket " + b.getName());
			for (VWWorkBasketFilterDefinition f : b.getWorkBasketFilterDefinitions())
				if (f.getSearchField() != null && f.getSearchField().getName().equals(name))
					throw new VWException("vw.api.VWQueueDefinitionCantDeleteFiledUsedByWBFilte", "Field " + name + " is a filter of work basket " + b.getName());
		}
		super.deleteFieldDefinition(name);
	}
}
