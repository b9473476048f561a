// Stand-in for the process engine's Base64 helper, done by java.util.Base64.
package filenet.vw.base.util;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String encode(byte[] b) {
		return java.util.Base64.getEncoder().encodeToString(b);
	}
}
