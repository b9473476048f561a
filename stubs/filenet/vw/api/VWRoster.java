// Stand-in for the process engine API's roster of a region: the work items of the workflows it holds.
package filenet.vw.api;

public class VWRoster extends VWWorkSet {
	VWRoster(Region region, String name) {
		super(region, name, region.config.getRosterDefinition(name));
	}

	VWRosterDefinition def() { return region.config.getRosterDefinition(name); }
	boolean holds(VWWorkObject w) { return w.roster.equals(name); }
	Object element(VWWorkObject w) { return new VWRosterElement(w, def()); }

	public VWRosterDefinition fetchRosterDefinition() { return Region.copy(def()); }

	public VWRosterQuery createQuery(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst, int fetchType) {
		return new VWRosterQuery(query(index, min, max, flags, filter, subst, fetchType));
	}
}
