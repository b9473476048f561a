// Stand-in for the process engine API's GUID value: 16 bytes written as 32 hex digits.
package filenet.vw.api;

import java.io.Serializable;

public class VWGuid implements Serializable {
	private final String hex;

	public VWGuid(String value) {
		String h = value == null ? "" : value.replaceAll("[{}-]", "").toUpperCase();
		if (!h.matches("[0-9A-F]{32}") && h.length() > 0)
			throw new VWException("vw.api.VWGuidInvalid", "Not a GUID: " + value);
		hex = h.length() == 0 ? "00000000000000000000000000000000" : h;
	}

	public boolean isUndefined() { return hex.matches("0+"); }
	public String toString() { return "{" + hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20) + "}"; }
	public String toByteString() { return hex; }
}
