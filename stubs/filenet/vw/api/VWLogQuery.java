// Stand-in for the process engine API's log query: the matching records, paged.
package filenet.vw.api;

import java.util.List;

public class VWLogQuery extends VWQueryBase {
	VWLogQuery(List<Object> results) {
		super(results);
	}
}
