// Stand-in for the content engine client API: ExceptionCode, an error id with its message
// pattern ({0}, {1}, ... are the exception's arguments).
package com.fentanix.api.exception;

/**
 * Only these eight codes exist in this stub, unlike the engine's client API, which defines many
 * more.
 */
public final class ExceptionCode {
	public static final ExceptionCode E_UNEXPECTED = new ExceptionCode("E_UNEXPECTED", "An unexpected exception occurred.");
	public static final ExceptionCode E_BAD_PARAMETER = new ExceptionCode("E_BAD_PARAMETER", "Bad parameter {0}: {1}");
	public static final ExceptionCode E_NULL_OR_INVALID_PARAM_VALUE = new ExceptionCode("E_NULL_OR_INVALID_PARAM_VALUE", "The value of {0} is null or not valid.");
	public static final ExceptionCode E_OBJECT_NOT_FOUND = new ExceptionCode("E_OBJECT_NOT_FOUND", "Requested item not found: {0} {1}");
	public static final ExceptionCode E_BAD_CLASSID = new ExceptionCode("E_BAD_CLASSID", "The class {0} is not defined.");
	public static final ExceptionCode E_NOT_SUPPORTED = new ExceptionCode("E_NOT_SUPPORTED", "Not supported: {0}");
	public static final ExceptionCode SCRIPT_ERROR = new ExceptionCode("SCRIPT_ERROR", "The script failed.");
	public static final ExceptionCode SCRIPT_NO_SUCH_METHOD = new ExceptionCode("SCRIPT_NO_SUCH_METHOD", "The script has no function {0}.");

	private final String errorId;
	final String message;

	private ExceptionCode(String errorId, String message) {
		this.errorId = errorId;
		this.message = message;
	}

	public String getErrorId() {
		return errorId;
	}

	public String toString() {
		return errorId;
	}
}
