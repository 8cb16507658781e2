package com.rennovio.domain.reference;

/**
 * A text that is not a valid fully qualified reference.
 */
public class FullyQualifiedReferenceFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public FullyQualifiedReferenceFormatException(String message) {
		super(message);
	}
}
