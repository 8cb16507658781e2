/*
 * A bean with a domain, a user name and a password, each null until set. It does not override
 * getElementName, so its element name comes from the base class.
 */
package com.rennovio.domain.activedirectory;

/**
 * Business object ServiceAccount, mapped to and from XML by the BusinessObjectFactory.
 */
public class ServiceAccount extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String domain;
	private String userName;
	/**
	 * The setter stores the text as given, and the getter returns it unchanged.
	 */
	private String password;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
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

}
