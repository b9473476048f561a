// Stand-in for the process engine API's work item: a fetched copy of a work item of a region, locked, saved, dispatched on the server.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VWWorkObject extends VWRecord {
	transient Region region;
	final String roster, workClassName;
	final int workSpaceId;
	final boolean tracker;
	String queue, lastErrorNumber = "0", lastErrorText;
	int step;
	final List<VWReturnStackElement> returnStack = new ArrayList<VWReturnStackElement>();

	/** A new work item of a workflow, at the step and with the values the content gives. */
	VWWorkObject(Region region, VWWorkflowDefinition wf, JSONObject c) {
		this.region = region;
		roster = wf.roster;
		workClassName = wf.getName();
		workSpaceId = wf.workSpaceId;
		tracker = Region.bool(c, "tracker");
		system(SYSTEM);
		set("F_WobNum", Region.guid());
		set("F_WorkFlowNumber", Region.guid());
		set("F_Subject", Region.str(c, "subject"));
		set("F_Originator", Region.userId(Region.str(c, "originator")));
		set("F_LockUser", -1);
		set("F_StartTime", new Date());
		set("F_Tag", Region.str(c, "tag"));
		set("F_Deadline", Region.value(c.get("deadline"), 16));
		set("F_WorkClassId", wf.workClassId);
		for (VWFieldDefinition f : wf.fields)
			fields.put(f.getName(), new VWDataField(f.getName(), f.getFieldType(), f.isArray(), false,
					Region.value(Region.obj(c, "fields").get(f.getName()), f.getFieldType())));
		for (JSONObject r : Region.list(c, "returnStack"))
			returnStack.add(new VWReturnStackElement(r));
		moveTo(Region.num(c, "step"));
	}

	private void moveTo(int i) {
		step = i;
		JSONObject s = step();
		queue = Region.str(s, "queue");
		set("F_StepName", Region.str(s, "name"));
		set("F_BoundUser", s.get("participant") == null ? -1 : Region.userId(Region.str(s, "participant")));
		set("F_Response", null);
	}

	JSONObject step() { return region.workflow(workSpaceId).steps.get(step); }

	/** A copy of this (server) work item for a caller. */
	VWWorkObject fetch() {
		VWWorkObject c = Region.copy(this);
		c.region = region;
		return c;
	}

	private VWWorkObject master() { return region.master(getWorkObjectNumber()); }

	private void assign(VWWorkObject o) {
		fields.clear();
		fields.putAll(o.fields);
		queue = o.queue;
		step = o.step;
		lastErrorNumber = o.lastErrorNumber;
		lastErrorText = o.lastErrorText;
	}

	/** The server's item, which the current user must have locked. */
	private VWWorkObject locked() {
		VWWorkObject m = master();
		if (!Region.user().equals(m.user("F_LockUser")))
			throw new VWException("vw.api.VWWorkObjectNotLocked", "Work object " + getWorkObjectNumber() + " is not locked by " + Region.user());
		return m;
	}

	public String getCurrentQueueName() { return queue; }
	public String getRosterName() { return roster; }
	public String getWorkClassName() { return workClassName; }
	public String getWorkflowName() { return workClassName; }
	public String getWorkObjectName() { return workClassName; }
	public String getWorkflowNumber() { return str("F_WorkFlowNumber"); }
	public String getComment() { return str("F_Comment"); }
	public String getSelectedResponse() { return str("F_Response"); }
	public void setSelectedResponse(String response) { set("F_Response", response); }
	public String getStepDescription() { return Region.str(step(), "description"); }
	public String getInstructionSheetName() { return Region.str(step(), "instructionSheet"); }
	public String[] getStepResponses() { return Region.strings(step(), "responses"); }
	public String getParticipantName() { return user("F_BoundUser"); }
	public VWParticipant getParticipantNamePx() { return px("F_BoundUser"); }
	public VWParticipant getLockedUserPx() { return px("F_LockUser"); }
	public boolean getIsTracker() { return tracker; }
	public String getLastErrorNumber() { return lastErrorNumber; }
	public String getLastErrorText() { return lastErrorText; }
	public int getOverdue() { return deadlineStatus(); }
	public VWReturnStackElement[] fetchReturnStackElements() { return returnStack.toArray(new VWReturnStackElement[0]); }
	public VWDataField[] getDataFields(int typeMask, int usageMask) { return fields(typeMask, usageMask); }

	/** 0 when the server's item is not locked, 1 when a user holds it. */
	public int fetchLockedStatus() { return master().user("F_LockUser") == null ? 0 : 1; }

	/**
	 * The third argument is ignored in this stub, and the value is stored as given, unlike the
	 * process engine API, where this flag asks for the value to be converted to the field's type.
	 */
	public void setFieldValue(String name, Object value, boolean unused) {
		if (!fields.containsKey(name)) throw new VWException("vw.api.VWFieldNotFound", "No field " + name);
		set(name, value);
	}

	public void setDataFields(VWDataField[] values, boolean unused) {
		for (VWDataField f : values)
			setFieldValue(f.getName(), f.getValue(), unused);
	}

	public void doLock(boolean override) {
		synchronized (region) {
			VWWorkObject m = master();
			String holder = m.user("F_LockUser");
			if (holder != null && !holder.equals(Region.user()) && !override)
				throw new VWException("vw.api.VWWorkObjectLocked", "Work object " + getWorkObjectNumber() + " is locked by " + holder);
			m.set("F_LockUser", Region.userId(Region.user()));
			set("F_LockUser", m.get("F_LockUser"));
		}
	}

	public void doRefresh(boolean lock, boolean override) {
		if (lock) doLock(override);
		assign(master().fetch());
	}

	/** Drops this copy's changes and the current user's lock. */
	public void doAbort() {
		synchronized (region) {
			VWWorkObject m = master();
			if (Region.user().equals(m.user("F_LockUser"))) m.set("F_LockUser", -1);
			assign(m.fetch());
		}
	}

	public void doSave(boolean unlock) {
		synchronized (region) {
			VWWorkObject m = locked();
			if (unlock) set("F_LockUser", -1);
			m.assign(fetch());
		}
	}

	/** Saves the item and moves it to its next step, or ends its workflow after the last one. */
	public void doDispatch() {
		synchronized (region) {
			VWWorkObject m = locked();
			m.assign(fetch());
			region.log(m, 2);
			m.set("F_LockUser", -1);
			// This stub always moves to the next step in the list, whatever response was selected,
			// unlike the process engine, which follows the workflow map's routes from the current
			// step.
			if (step + 1 < region.workflow(workSpaceId).steps.size()) m.moveTo(step + 1);
			else {
				region.work.remove(m);
				region.log(m, 5);
			}
		}
	}

	public void doTerminate() {
		synchronized (region) {
			region.work.remove(locked());
			region.log(this, 4);
		}
	}

	/** Saves the item and gives it to the user in the named queue. */
	public void doReassignByDomain(String domain, String user, boolean delegate, String queueName) {
		// The domain and the delegate flag are ignored in this stub, so the item simply goes to
		// the new user, unlike the process engine API, where delegating means the item returns to
		// the delegating participant once the delegate completes it.
		synchronized (region) {
			VWWorkObject m = locked();
			m.assign(fetch());
			if (region.config.getQueueDefinition(queueName) == null)
				throw new VWException("vw.api.VWQueueNotFound", "No queue " + queueName);
			m.set("F_BoundUser", Region.userId(user));
			m.queue = queueName;
			region.log(m, 3);
			assign(m.fetch());
		}
	}
}
