/*
 * Checked exception that Command and Chain methods declare; the two-argument constructor keeps the
 * underlying failure as its cause.
 */
package com.rennovio.framework.command;

/**
 * Thrown when a command fails to run.
 */
public class CommandExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandExecutionException() {
		super();
	}

	public CommandExecutionException(String message) {
		super(message);
	}

	public CommandExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
