// Stand-in for the process engine server's configuration helper: the normal form of a content engine URI.
package filenet.vw.server;

public class Configuration {
	/** The URI without surrounding blanks and trailing slashes. */
	public static String NormalizeCEURI(String uri) {
		return uri == null ? null : uri.trim().replaceAll("/+$", "");
	}
}
