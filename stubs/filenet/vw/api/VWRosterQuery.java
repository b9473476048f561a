// Stand-in for the process engine API's roster query: the matching records, paged.
package filenet.vw.api;

import java.util.List;

public class VWRosterQuery extends VWQueryBase {
	VWRosterQuery(List<Object> results) {
		super(results);
	}
}
