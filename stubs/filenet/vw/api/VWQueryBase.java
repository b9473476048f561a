// Stand-in helper: the paging over a process engine query's results.
package filenet.vw.api;

import java.util.List;

abstract class VWQueryBase {
	private final List<Object> results;
	private int position;

	VWQueryBase(List<Object> results) {
		this.results = results;
	}

	public boolean hasNext() { return position < results.size(); }
	public int fetchCount() { return results.size(); }

	public Object next() {
		if (!hasNext()) throw new VWException("vw.api.VWQueryNoMoreElements", "The query has no more elements");
		return results.get(position++);
	}

	/** The position after the last record read; a later query goes on from there. */
	public String getLastRecord() { return Integer.toString(position); }
	public void setLastRecord(String record) { position = record == null ? 0 : Integer.parseInt(record); }
}
