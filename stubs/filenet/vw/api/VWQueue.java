// Stand-in for the process engine API's queue of a region: the work items waiting at its steps.
package filenet.vw.api;

public class VWQueue extends VWWorkSet {
	VWQueue(Region region, String name) {
		super(region, name, region.config.getQueueDefinition(name));
	}

	VWQueueDefinition def() { return region.config.getQueueDefinition(name); }
	boolean holds(VWWorkObject w) { return w.queue.equals(name); }
	Object element(VWWorkObject w) { return new VWQueueElement(w, def()); }

	public int getQueueType() { return def().getQueueType(); }
	public boolean getIsConnectorQueue() { return def().getIsConnectorQueue(); }
	public VWQueueDefinition fetchQueueDefinition() { return Region.copy(def()); }

	public VWQueueQuery createQuery(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst, int fetchType) {
		return new VWQueueQuery(query(index, min, max, flags, filter, subst, fetchType));
	}
}
