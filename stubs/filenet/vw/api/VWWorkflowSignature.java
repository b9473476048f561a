// Stand-in for the process engine API's signature of a transferred workflow: its data fields.
package filenet.vw.api;

import java.util.List;

public class VWWorkflowSignature {
	private final List<VWFieldDefinition> fields;

	VWWorkflowSignature(List<VWFieldDefinition> fields) {
		this.fields = fields;
	}

	public VWFieldDefinition[] getFieldDefinitions() { return fields.toArray(new VWFieldDefinition[0]); }
}
