// Stand-in for the process engine's connection point helper: the rule for connection point names.
package filenet.pe.ceutils;

public class ConnectionPoint {
	/** A letter, then letters, digits or underscores, 32 characters at most. */
	public static boolean isValidName(String name) {
		return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,31}");
	}
}
