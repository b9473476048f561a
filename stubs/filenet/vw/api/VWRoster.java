// Stand-in for the process engine API's roster of a region: the work items of the workflows it holds.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

public class VWRoster {
	private final Region region;
	private final String name;

	VWRoster(Region region, String name) {
		if (region.config.getRosterDefinition(name) == null) throw new VWException("vw.api.VWRosterNotFound", "No roster " + name);
		this.region = region;
		this.name = name;
	}

	private VWRosterDefinition def() { return region.config.getRosterDefinition(name); }

	public String getName() { return name; }
	public VWRosterDefinition fetchRosterDefinition() { return Region.copy(def()); }
	public int fetchCount() { return items().size(); }

	/** Results are held in memory, so the size of the buffer that fetches them changes nothing. */
	public void setBufferSize(int size) {
	}

	private List<VWWorkObject> items() {
		List<VWWorkObject> l = new ArrayList<VWWorkObject>();
		for (VWWorkObject w : region.work)
			if (w.roster.equals(name)) l.add(w);
		return l;
	}

	/** Fetch type 1 gives work items (copies to lock and save), any other roster elements. */
	public VWRosterQuery createQuery(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst, int fetchType) {
		synchronized (region) {
			List<Object> r = new ArrayList<Object>();
			for (VWRecord w : Region.select(items(), def(), index, min, max, flags, filter, subst))
				r.add(fetchType == 1 ? ((VWWorkObject) w).fetch() : new VWRosterElement((VWWorkObject) w, def()));
			return new VWRosterQuery(r);
		}
	}
}
