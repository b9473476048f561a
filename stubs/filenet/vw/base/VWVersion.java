// Stand-in for the process engine's workflow version string: region:workspace:work class id:version:service:connection point:work class.
package filenet.vw.base;

import filenet.vw.api.VWException;

/**
 * Splits a version at its first six colons; the first four must be numbers.
 */
public class VWVersion {
	private final String[] parts;

	public VWVersion(String version) {
		parts = version.split(":", 7);
		if (parts.length < 7 || !version.matches("\\d+:\\d+:\\d+:\\d+:.*")) throw new VWException("vw.base.VWVersionInvalid", "Not a workflow version: " + version);
	}

	public int getIsolatedRegion() { return Integer.parseInt(parts[0]); }
	public int getWorkSpaceId() { return Integer.parseInt(parts[1]); }
	public int getWorkClassId() { return Integer.parseInt(parts[2]); }
	public int getVersionNum() { return Integer.parseInt(parts[3]); }
	public String getServiceName() { return parts[4]; }
	public String getConnectionPoint() { return parts[5]; }
	public String getWorkClassName() { return parts[6]; }
}
