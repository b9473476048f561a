// Stand-in for the process engine API's exception: unchecked, with a message key.
package filenet.vw.api;

public class VWException extends RuntimeException {
	private final String key;

	public VWException(String key, String message) {
		super(message);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
