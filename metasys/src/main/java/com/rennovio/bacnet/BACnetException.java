package com.rennovio.bacnet;

/**
 * A value could not be BACnet-encoded or decoded.
 */
public class BACnetException extends Exception {

	private static final long serialVersionUID = 1L;

	public BACnetException(String message) {
		super(message);
	}

	public BACnetException(String message, Throwable cause) {
		super(message, cause);
	}
}
