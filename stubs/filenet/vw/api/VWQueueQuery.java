// Stand-in for the process engine API's queue query: the matching records, paged.
package filenet.vw.api;

import java.util.List;

public class VWQueueQuery extends VWQueryBase {
	VWQueueQuery(List<Object> results) {
		super(results);
	}
}
