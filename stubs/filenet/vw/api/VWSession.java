// Stand-in for the process engine API's session: attaches to the region of a content engine connection point.
package filenet.vw.api;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;

import filenet.vw.base.VWVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VWSession {
	private String ceUri;
	private Region region;

	public void setBootstrapCEURI(String uri) { ceUri = uri; }

	/** Finds the content engine's connection point of that name and attaches to the region of its number. */
	public void logon(String connectionPoint) {
		Domain d = Factory.Domain.fetchInstance(Factory.Connection.getConnection(ceUri), null, null);
		Iterator<?> it = d.get_PEConnectionPoints().iterator();
		while (it.hasNext()) {
			PEConnectionPoint p = (PEConnectionPoint) it.next();
			if (p.get_Name().equals(connectionPoint)) {
				region = Region.get(p.get_IsolatedRegion().get_IsolatedRegionNumber());
				return;
			}
		}
		throw new VWException("vw.api.VWConnectionPointNotFound", "No connection point " + connectionPoint);
	}

	public VWSystemAdministration fetchSystemAdministration() {
		VWSystemAdministration a = Region.copy(region.admin);
		a.region = region;
		return a;
	}

	public VWSystemConfiguration fetchSystemConfiguration() {
		VWSystemConfiguration c = Region.copy(region.config);
		c.region = region;
		return c;
	}

	public VWRegionAdministration fetchRegionAdministration() {
		VWRegionAdministration a = Region.copy(region.regionAdmin);
		a.region = region;
		return a;
	}

	public VWXLIFFList fetchXliffList(Locale start, int count, boolean greaterThan) {
		VWXLIFFList l = Region.copy(region.xliff);
		l.attach(region, start, count, greaterThan);
		return l;
	}

	public VWUserInfo fetchUserInfo(String name) {
		Region.userId(name);
		VWUserInfo u = region.userInfos.containsKey(name) ? Region.copy(region.userInfos.get(name)) : new VWUserInfo(name);
		u.region = region;
		return u;
	}

	public VWUserInfo fetchCurrentUserInfo() { return fetchUserInfo(Region.user()); }
	/** 2 when the region is locked, else 0. */
	public int fetchRegionLockStatus() { return region.locked ? 2 : 0; }
	public int getDatabaseType() { return region.databaseType; }

	/** Bit 1: the user is in the administrator group; bit 2: in the configuration group. */
	public int fetchPrivileges() {
		String u = Region.user();
		return (Region.holds(region.admin.getAdministratorGroupName(), u) ? 1 : 0) | (Region.holds(region.admin.getConfigurationGroupName(), u) ? 2 : 0);
	}

	public VWQueue getQueue(String name) { return new VWQueue(region, name); }
	public VWRoster getRoster(String name) { return new VWRoster(region, name); }
	public VWLog fetchEventLog(String name) { return new VWLog(region, name); }
	public String[] fetchWorkClassNames(boolean unused) { return region.workClassNames().toArray(new String[0]); }
	public int convertUserNameToId(String name) { return Region.userId(name); }
	public String convertIdToUserName(int id) { return Region.name(id); }
	public VWParticipant convertIdToUserNamePx(int id) { return new VWParticipant(Region.name(id)); }

	public String[] fetchEventLogNames() { return names(region.config.getLogDefinitions(), false); }
	public String[] fetchAppSpaceNames(boolean unused) { return names(region.config.getApplicationSpaceDefinitions(), false); }
	/** Without ignoreSecurity, only the rosters that the user may read. */
	public String[] fetchRosterNames(boolean ignoreSecurity) { return names(region.config.getRosterDefinitions(), !ignoreSecurity); }

	/** The queues whose type has its bit in the flags: 1 work queues, 2 user queues, 4 system queues. */
	public String[] fetchQueueNames(int flags) {
		List<VWQueueDefinition> l = new ArrayList<VWQueueDefinition>();
		for (VWQueueDefinition q : region.config.getQueueDefinitions())
			if ((flags & 1 << q.getQueueType() - 1) != 0) l.add(q);
		return names(l.toArray(new VWNamed[0]), false);
	}

	private static String[] names(VWNamed[] defs, boolean readable) {
		List<String> l = new ArrayList<String>();
		for (VWNamed d : defs)
			if (!readable || Region.allowed(((VWRosterDefinition) d).getReadSecurityPx())) l.add(d.getName());
		return l.toArray(new String[l.size()]);
	}

	private List<String> classNames(boolean queues) {
		return queues ? Arrays.asList(names(region.config.getQueueDefinitions(), false)) : region.workClassNames();
	}

	/** Ids of queues and of work classes are their positions + 1. */
	public int convertClassNameToId(String name, boolean isQueue) {
		int i = classNames(isQueue).indexOf(name);
		if (i < 0) throw new VWException("vw.api.VWUnknownClass", "Unknown class " + name);
		return i + 1;
	}

	public String convertIdToClassName(int id, boolean isQueue) {
		List<String> names = classNames(isQueue);
		if (id < 1 || id > names.size()) throw new VWException("vw.api.VWUnknownClass", "Unknown class id " + id);
		return names.get(id - 1);
	}

	public VWProcess fetchProcess(int workSpaceId, int workClassId, String workflowNumber) {
		synchronized (region) {
			for (VWWorkObject w : region.work)
				if (w.workSpaceId == workSpaceId && w.get("F_WorkClassId").equals(workClassId) && w.getWorkflowNumber().equals(workflowNumber))
					return new VWProcess(w.roster);
			return null;
		}
	}

	/** Releases the user's locks on the work items in those queues; false for a user the directory does not know. */
	public boolean recoverUser(String user, String[] queues) {
		int id = Region.id(user);
		if (id < 0) return false;
		synchronized (region) {
			for (VWWorkObject w : region.work)
				if (Arrays.asList(queues).contains(w.queue) && w.get("F_LockUser").equals(id)) w.set("F_LockUser", -1);
		}
		return true;
	}

	public VWWorkflowSignature fetchWorkflowSignature(String version) {
		VWVersion v = new VWVersion(version);
		if (v.getIsolatedRegion() != region.number) throw new VWException("vw.api.VWWrongRegion", "Version " + version + " is of another region");
		return new VWWorkflowSignature(region.workflow(v.getWorkSpaceId()).fields);
	}

	/** Validates the collection and, when nothing invalid is found, makes its main workflow a new version of its work class. */
	public VWTransferResult transferWFCollection(VWWorkflowCollectionDefinition c, String canonicalName, boolean unused1, boolean unused2) {
		List<String> errors = new ArrayList<String>();
		HashMap<String, VWValidationError[]> found = c.validate(this, fetchSystemConfiguration(), null);
		for (VWValidationError[] l : found.values())
			for (VWValidationError e : l)
				if (e.getLevel() == 1) errors.add(e.getName() + ": " + e.getMessage());
		return new VWTransferResult(errors.isEmpty() ? region.transfer(c.getMainWorkflow()) : null, errors.toArray(new String[0]));
	}
}
