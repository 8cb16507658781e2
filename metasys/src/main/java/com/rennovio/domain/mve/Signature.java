/*
 * Holds the user name, full name, password and reason of a signature as four plain strings, each
 * returned as it was set.
 */
package com.rennovio.domain.mve;

/**
 * The signature header of an audited (MVE) change.
 */
public class Signature extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String userName;
	private String fullName;
	private String password;
	private String reason;

	@Override
	public String getElementName() {
		// The name starts with a capital S, unlike viewData or objectViewList in the sibling
		// classes.
		return "Signature";
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
