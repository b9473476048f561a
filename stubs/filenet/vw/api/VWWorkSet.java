// Stand-in helper: the work items of a process engine queue or roster, counted and queried.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

abstract class VWWorkSet {
	final Region region;
	final String name;

	VWWorkSet(Region region, String name, VWTableDefinition def) {
		if (def == null) throw new VWException("vw.api.VWNotFound", "No queue or roster " + name);
		this.region = region;
		this.name = name;
	}

	abstract VWTableDefinition def();

	abstract boolean holds(VWWorkObject w);

	abstract Object element(VWWorkObject w);

	public String getName() { return name; }
	public int fetchCount() { return items().size(); }

	/** Results are held in memory, so the size of the buffer that fetches them changes nothing. */
	public void setBufferSize(int size) {
	}

	private List<VWWorkObject> items() {
		List<VWWorkObject> l = new ArrayList<VWWorkObject>();
		for (VWWorkObject w : region.work)
			if (holds(w)) l.add(w);
		return l;
	}

	/** Fetch type 1 gives work items (copies to lock and save), any other elements. */
	List<Object> query(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst, int fetchType) {
		synchronized (region) {
			List<Object> r = new ArrayList<Object>();
			for (VWRecord w : Region.select(items(), def(), index, min, max, flags, filter, subst))
				r.add(fetchType == 1 ? ((VWWorkObject) w).fetch() : element((VWWorkObject) w));
			return r;
		}
	}
}
