// Stand-in for the process engine API's queue of a region: the work items waiting at its steps.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

public class VWQueue {
	private final Region region;
	private final String name;

	VWQueue(Region region, String name) {
		if (region.config.getQueueDefinition(name) == null) throw new VWException("vw.api.VWQueueNotFound", "No queue " + name);
		this.region = region;
		this.name = name;
	}

	private VWQueueDefinition def() { return region.config.getQueueDefinition(name); }

	public String getName() { return name; }
	public int getQueueType() { return def().getQueueType(); }
	public boolean getIsConnectorQueue() { return def().getIsConnectorQueue(); }
	public VWQueueDefinition fetchQueueDefinition() { return Region.copy(def()); }
	public int fetchCount() { return items().size(); }

	/** Results are held in memory, so the size of the buffer that fetches them changes nothing. */
	public void setBufferSize(int size) {
	}

	private List<VWWorkObject> items() {
		List<VWWorkObject> l = new ArrayList<VWWorkObject>();
		for (VWWorkObject w : region.work)
			if (w.queue.equals(name)) l.add(w);
		return l;
	}

	/** Fetch type 1 gives work items (copies to lock and save), any other queue elements. */
	public VWQueueQuery createQuery(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst, int fetchType) {
		synchronized (region) {
			List<Object> r = new ArrayList<Object>();
			for (VWRecord w : Region.select(items(), def(), index, min, max, flags, filter, subst))
				r.add(fetchType == 1 ? ((VWWorkObject) w).fetch() : new VWQueueElement((VWWorkObject) w, def()));
			return new VWQueueQuery(r);
		}
	}
}
