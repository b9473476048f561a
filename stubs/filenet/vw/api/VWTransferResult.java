// Stand-in for the process engine API's result of a workflow transfer.
package filenet.vw.api;

public class VWTransferResult {
	private final String version;
	private final String[] errors;

	VWTransferResult(String version, String[] errors) {
		this.version = version;
		this.errors = errors;
	}

	public boolean success() { return errors.length == 0; }
	public String getVersion() { return version; }
	public String[] getErrors() { return errors; }
}
