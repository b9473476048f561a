// Stand-in for the process engine API's process: the workflow a work item belongs to.
package filenet.vw.api;

public class VWProcess {
	private final String roster;

	VWProcess(String roster) {
		this.roster = roster;
	}

	public String getRosterName() { return roster; }
}
