// Stand-in helper: the data fields of a process engine work item, queue or roster element or log record.
package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

abstract class VWRecord implements Serializable {
	/** The system fields of a work item, name and type; the last two are optional for tables. */
	static final String[] SYSTEM = { "F_WobNum:2", "F_WorkFlowNumber:2", "F_Subject:2", "F_StepName:2", "F_Originator:1",
			"F_BoundUser:1", "F_LockUser:1", "F_StartTime:16", "F_Tag:2", "F_Deadline:16", "F_WorkClassId:1", "F_Comment:2", "F_Response:2" };
	/** The system fields that an event adds to its work item's. */
	static final String[] EVENT = { "F_EventType:1", "F_TimeStamp:16", "F_UserId:1", "F_QueueName:2" };

	final LinkedHashMap<String, VWDataField> fields = new LinkedHashMap<String, VWDataField>();

	VWRecord() {
	}

	/** A record with the fields of another that a table definition exposes. */
	VWRecord(VWRecord from, VWTableDefinition def) {
		for (VWExposedFieldDefinition e : def.getFields())
			if (from.fields.containsKey(e.getName())) fields.put(e.getName(), from.fields.get(e.getName()));
	}

	void system(String[] names) {
		for (String s : names)
			fields.put(s.split(":")[0], new VWDataField(s.split(":")[0], Integer.parseInt(s.split(":")[1]), false, true, null));
	}

	void set(String name, Object value) { fields.get(name).setValue(value); }

	Object get(String name) {
		VWDataField f = fields.get(name);
		return f == null ? null : f.getValue();
	}

	String str(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	/** The user or group whose id a field holds, null for none (-1). */
	String user(String name) {
		Integer id = (Integer) get(name);
		return id == null || id < 0 ? null : Region.name(id);
	}

	VWParticipant px(String name) {
		return user(name) == null ? null : new VWParticipant(user(name));
	}

	/** 0 without a deadline, 1 before it, 2 past it. */
	int deadlineStatus() {
		Date d = (Date) get("F_Deadline");
		return d == null ? 0 : d.before(new Date()) ? 2 : 1;
	}

	public String[] getFieldNames() { return fields.keySet().toArray(new String[0]); }
	public VWDataField[] getDataFields() { return fields.values().toArray(new VWDataField[0]); }
	public String getStepName() { return str("F_StepName"); }
	public String getSubject() { return str("F_Subject"); }
	public String getTag() { return str("F_Tag"); }
	public String getWorkObjectNumber() { return str("F_WobNum"); }

	/** The fields of the given types (bit mask of field types) and uses (1 user, 2 system). */
	VWDataField[] fields(int typeMask, int usageMask) {
		List<VWDataField> l = new ArrayList<VWDataField>();
		for (VWDataField f : fields.values())
			if ((f.getFieldType() & typeMask) != 0 && (usageMask & (f.getIsSystemField() ? 2 : 1)) != 0) l.add(f);
		return l.toArray(new VWDataField[l.size()]);
	}
}
