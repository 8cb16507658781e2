/*
 * Holds a user's name, three account flags and an int access type. MetasysUser reads and writes
 * its access type through an instance of this class.
 */
package com.rennovio.domain.security;

/**
 * Business object UserProperties, mapped to and from XML by the BusinessObjectFactory.
 */
public class UserProperties extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;
	private boolean accountDisabled;
	private boolean adAcctDeleted;
	private boolean adAcctDisabled;
	/**
	 * accessType is a plain int, so it is 0 until set.
	 */
	private int accessType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAccountDisabled() {
		return accountDisabled;
	}

	public void setAccountDisabled(boolean accountDisabled) {
		this.accountDisabled = accountDisabled;
	}

	public boolean isAdAcctDeleted() {
		return adAcctDeleted;
	}

	public void setAdAcctDeleted(boolean adAcctDeleted) {
		this.adAcctDeleted = adAcctDeleted;
	}

	public boolean isAdAcctDisabled() {
		return adAcctDisabled;
	}

	public void setAdAcctDisabled(boolean adAcctDisabled) {
		this.adAcctDisabled = adAcctDisabled;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	/**
	 * Returns the same field as isAccountDisabled, so both names read one value.
	 */
	public boolean getAccountDisabled() {
		return accountDisabled;
	}
}
