// Stand-in for the process engine API's event types of the event logs.
package filenet.vw.api;

public class VWLoggingOptionType {
	private static final String[] NAMES = { "Work object created", "Work object dispatched", "Work object reassigned", "Work object terminated", "Workflow completed" };

	public static String getLocalizedString(int type) { return type >= 1 && type <= NAMES.length ? NAMES[type - 1] : null; }
}
