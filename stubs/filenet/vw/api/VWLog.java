// Stand-in for the process engine API's event log of a region: the events written for work items.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

public class VWLog {
	private final Region region;
	private final String name;

	VWLog(Region region, String name) {
		if (region.config.getLogDefinition(name) == null) throw new VWException("vw.api.VWLogNotFound", "No event log " + name);
		this.region = region;
		this.name = name;
	}

	public String getName() { return name; }
	public VWLogDefinition fetchLogDefinition() { return Region.copy(region.config.getLogDefinition(name)); }

	/** Results are held in memory, so the size of the buffer that fetches them changes nothing. */
	public void setBufferSize(int size) {
	}

	public VWLogQuery startQuery(String index, Object[] min, Object[] max, int flags, String filter, Object[] subst) {
		synchronized (region) {
			VWLogDefinition def = region.config.getLogDefinition(name);
			List<VWLogElement> l = region.logs.containsKey(name) ? region.logs.get(name) : new ArrayList<VWLogElement>();
			List<Object> r = new ArrayList<Object>();
			for (VWRecord e : Region.select(l, def, index, min, max, flags, filter, subst))
				r.add(new VWLogElement((VWLogElement) e, def));
			return new VWLogQuery(r);
		}
	}
}
