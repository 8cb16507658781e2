/*
 * Holds the user name, password, domain and customer id of one login, plus a flag saying whether
 * the password is already encrypted. The customer id is kept as a String.
 */
package com.rennovio.domain.security;

/**
 * The credentials of a login.
 */
public class PrincipleCredentials extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String userName;
	private String password;
	private String domain;
	private String customerId;
	private boolean isPasswordEncrypted;

	@Override
	public String getElementName() {
		// The element name "Credentials" is capitalised and differs from the class name.
		return "Credentials";
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Because the accessors repeat the field's "is", bean-style introspection sees a property
	 * named isPasswordEncrypted. Renaming these methods would change that property name.
	 */
	public boolean isIsPasswordEncrypted() {
		return isPasswordEncrypted;
	}

	public void setIsPasswordEncrypted(boolean isPasswordEncrypted) {
		this.isPasswordEncrypted = isPasswordEncrypted;
	}

}
