// Stand-in for the process engine API's system configuration of a region: a fetched copy, written back by commit.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class VWSystemConfiguration implements Serializable {
	transient Region region;
	private final List<VWQueueDefinition> queues = new ArrayList<VWQueueDefinition>();
	private final List<VWRosterDefinition> rosters = new ArrayList<VWRosterDefinition>();
	private final List<VWLogDefinition> logs = new ArrayList<VWLogDefinition>();
	private final List<VWApplicationSpaceDefinition> appSpaces = new ArrayList<VWApplicationSpaceDefinition>();
	private final List<VWStepProcessorInfoDefinition> stepProcessors = new ArrayList<VWStepProcessorInfoDefinition>();
	private VWAttributeInfo attributeInfo;

	VWSystemConfiguration(JSONObject c) {
		for (JSONObject q : Region.list(c, "queues"))
			queues.add(new VWQueueDefinition(q));
		for (JSONObject r : Region.list(c, "rosters"))
			rosters.add(new VWRosterDefinition(r));
		for (JSONObject l : Region.list(c, "logs"))
			logs.add(new VWLogDefinition(l));
		for (JSONObject a : Region.list(c, "applicationSpaces"))
			appSpaces.add(new VWApplicationSpaceDefinition(a, this));
		for (JSONObject s : Region.list(c, "stepProcessors")) {
			VWStepProcessorInfoDefinition d = createStepProcessorInfoDefinition();
			d.setName(Region.str(s, "name"));
			d.setProcessorType(Region.num(s, "processorType"));
			d.setApplicationType(Region.num(s, "applicationType"));
			d.setWidth(Region.num(s, "width"));
			d.setHeight(Region.num(s, "height"));
			d.setLocations(Region.strings(s, "locations"));
		}
		attributeInfo = Region.attributes(Region.obj(c, "modelAttributes"));
	}

	public VWQueueDefinition[] getQueueDefinitions() { return queues.toArray(new VWQueueDefinition[0]); }
	public VWQueueDefinition getQueueDefinition(String name) { return Region.find(queues, name); }
	public void deleteQueueDefinition(String name) { Region.remove(queues, name); }
	public VWRosterDefinition[] getRosterDefinitions() { return rosters.toArray(new VWRosterDefinition[0]); }
	public VWRosterDefinition getRosterDefinition(String name) { return Region.find(rosters, name); }
	public void deleteRosterDefinition(String name) { Region.remove(rosters, name); }
	public VWLogDefinition[] getLogDefinitions() { return logs.toArray(new VWLogDefinition[0]); }
	public VWLogDefinition getLogDefinition(String name) { return Region.find(logs, name); }
	public void deleteLogDefinition(String name) { Region.remove(logs, name); }
	public VWApplicationSpaceDefinition[] getApplicationSpaceDefinitions() { return appSpaces.toArray(new VWApplicationSpaceDefinition[0]); }
	public VWApplicationSpaceDefinition getApplicationSpaceDefinition(String name) { return Region.find(appSpaces, name); }
	public void deleteApplicationSpaceDefinition(String name) { Region.remove(appSpaces, name); }
	public VWStepProcessorInfoDefinition[] getStepProcessorInfoDefinitions() { return stepProcessors.toArray(new VWStepProcessorInfoDefinition[0]); }
	public void deleteStepProcessorInfoDefinition(String name) { Region.remove(stepProcessors, name); }
	public VWAttributeInfo getAttributeInfo() { return attributeInfo; }
	public void setAttributeInfo(VWAttributeInfo info) { attributeInfo = info; }

	public VWQueueDefinition createQueueDefinition(String name, int type) {
		VWQueueDefinition d = new VWQueueDefinition(name, type);
		queues.add(d);
		return d;
	}

	public VWRosterDefinition createRosterDefinition(String name) {
		VWRosterDefinition d = new VWRosterDefinition(name);
		rosters.add(d);
		return d;
	}

	public VWLogDefinition createLogDefinition(String name) {
		VWLogDefinition d = new VWLogDefinition(name);
		logs.add(d);
		return d;
	}

	public VWApplicationSpaceDefinition createApplicationSpaceDefinition(String name) {
		VWApplicationSpaceDefinition d = new VWApplicationSpaceDefinition(name);
		appSpaces.add(d);
		return d;
	}

	public VWStepProcessorInfoDefinition createStepProcessorInfoDefinition() {
		VWStepProcessorInfoDefinition d = new VWStepProcessorInfoDefinition(null);
		stepProcessors.add(d);
		return d;
	}

	/** The fields that the queues, rosters and event logs expose, each name once. */
	public VWExposedFieldDefinition[] getExposedFields() {
		LinkedHashMap<String, VWExposedFieldDefinition> m = new LinkedHashMap<String, VWExposedFieldDefinition>();
		List<VWTableDefinition> tables = new ArrayList<VWTableDefinition>(queues);
		tables.addAll(rosters);
		tables.addAll(logs);
		for (VWTableDefinition t : tables)
			for (VWExposedFieldDefinition f : t.fields)
				if (!m.containsKey(f.getName())) m.put(f.getName(), f);
		return m.values().toArray(new VWExposedFieldDefinition[0]);
	}

	/** Stores this configuration in the region unless it breaks a rule; returns the broken rules. */
	public String[] commit() {
		List<String> errors = new ArrayList<String>();
		validate(queues, "Queue", errors);
		validate(rosters, "Roster", errors);
		validate(logs, "Event log", errors);
		if (errors.isEmpty())
			synchronized (region) {
				region.config = Region.copy(this);
			}
		return errors.toArray(new String[errors.size()]);
	}

	private static void validate(List<? extends VWTableDefinition> tables, String kind, List<String> errors) {
		Set<String> seen = new HashSet<String>();
		for (VWTableDefinition t : tables) {
			if (!VWFieldType.isValidName(t.getName()) || !seen.add(t.getName()))
				errors.add(kind + " name is not valid or is used twice: " + t.getName());
			t.validate(kind, errors);
		}
	}
}
