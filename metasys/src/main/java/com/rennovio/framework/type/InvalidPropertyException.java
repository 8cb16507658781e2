package com.rennovio.framework.type;

/**
 * A value does not fit the data type built for it.
 */
public class InvalidPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPropertyException(String message) {
		super(message);
	}
}
