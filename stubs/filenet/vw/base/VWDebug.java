// Stand-in for the process engine's debug log: exceptions go to java.util.logging.
package filenet.vw.base;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VWDebug {
	public static void logException(Exception e) {
		Logger.getLogger("filenet.vw").log(Level.WARNING, e.getMessage(), e);
	}
}
