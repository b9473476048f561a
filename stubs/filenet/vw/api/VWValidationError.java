// Stand-in for the process engine API's validation error of a workflow.
package filenet.vw.api;

public class VWValidationError {
	private static final String[] TYPES = { "Workflow", "Roster", "Event log", "Field", "Step" };
	private final int type;
	private final String name, message;

	VWValidationError(int type, String name, String message) {
		this.type = type;
		this.name = name;
		this.message = message;
	}

	public static String getLocalizedValidationTypeString(int type) { return type >= 1 && type <= TYPES.length ? TYPES[type - 1] : "Unknown"; }
	/** 1: the workflow cannot be transferred. */
	public int getLevel() { return 1; }
	public int getErrorType() { return type; }
	public String getName() { return name; }
	public String getMessage() { return message; }
}
