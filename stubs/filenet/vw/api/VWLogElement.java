// Stand-in for the process engine API's event log record: a work item's fields when an event happened.
package filenet.vw.api;

import java.util.Date;

public class VWLogElement extends VWRecord {
	private final String instructionSheet, operation;

	VWLogElement(VWWorkObject w, int eventType, int userId) {
		fields.putAll(Region.copy(w).fields);
		system(EVENT);
		set("F_EventType", eventType);
		set("F_TimeStamp", new Date());
		set("F_UserId", userId);
		set("F_QueueName", w.queue);
		instructionSheet = w.getInstructionSheetName();
		operation = Region.str(w.step(), "operation");
	}

	VWLogElement(VWLogElement from, VWTableDefinition def) {
		super(from, def);
		instructionSheet = from.instructionSheet;
		operation = from.operation;
	}

	public String getQueueName() { return str("F_QueueName"); }
	public String getSelectedResponse() { return str("F_Response"); }
	public String getInstructionSheetName() { return instructionSheet; }
	public String getOperationName() { return operation; }
}
