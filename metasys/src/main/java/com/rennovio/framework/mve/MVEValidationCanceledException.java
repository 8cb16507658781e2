package com.rennovio.framework.mve;

/**
 * The user canceled the signature (MVE) dialog of an audited change.
 */
public class MVEValidationCanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public MVEValidationCanceledException() {
		super("Validation canceled");
	}

	public MVEValidationCanceledException(String message) {
		super(message);
	}
}
