// Stand-in for the content engine client API: EngineRuntimeException, the unchecked exception of
// every engine call; its message is the code's pattern filled with the arguments.
package com.fentanix.api.exception;

import java.text.MessageFormat;

public class EngineRuntimeException extends RuntimeException {
	private final ExceptionCode code;

	public EngineRuntimeException(ExceptionCode code, Object... args) {
		this(null, code, args);
	}

	public EngineRuntimeException(Throwable cause, ExceptionCode code, Object[] args) {
		super(MessageFormat.format(code.message, args == null ? new Object[0] : args)
				+ (cause == null ? "" : " " + cause.getMessage()), cause);
		this.code = code;
	}

	public ErrorStack getAsErrorStack() {
		return new ErrorStack(code);
	}
}
