package com.fentanix.acce.serialization.pe;

/**
 * A task whose execution is deferred until it is explicitly run.
 */
public interface PEDeferredAction {
	/**
	 * Runs the deferred work; each call to execute runs it again.
	 */
	public void execute();
}
