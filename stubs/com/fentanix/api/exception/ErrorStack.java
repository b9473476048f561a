// Stand-in for the content engine client API: ErrorStack, the error an EngineRuntimeException
// carries.
package com.fentanix.api.exception;

public class ErrorStack {
	private final ExceptionCode code;

	ErrorStack(ExceptionCode code) {
		this.code = code;
	}

	public ExceptionCode getExceptionCode() {
		return code;
	}
}
