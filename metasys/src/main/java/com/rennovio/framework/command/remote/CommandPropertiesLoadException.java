package com.rennovio.framework.command.remote;

/**
 * A remote command's properties file could not be read.
 */
public class CommandPropertiesLoadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommandPropertiesLoadException(String message, String commandClass, String fileName) {
		super(message + ": " + commandClass + " (" + fileName + ")");
	}
}
