/*
 * Adds enabled, single-role and account-disabled flags to MetasysEntity. The access type is not
 * stored here; it is forwarded to the UserProperties object this user holds.
 */
package com.rennovio.domain.security;

/**
 * A user account of the site.
 */
public class MetasysUser extends MetasysEntity {

	private static final long serialVersionUID = 1L;
	private boolean enabled;
	private Boolean singleRole;
	/**
	 * This accountDisabled is separate from UserProperties.accountDisabled, so setting one does
	 * not change the other.
	 */
	private boolean accountDisabled;
	/** the user's account properties; they hold its access type */
	private UserProperties userProperties = new UserProperties();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Reads through userProperties, so after setUserProperties(null) this getter and setAccessType
	 * throw a NullPointerException.
	 */
	public int getAccessType() {
		return userProperties.getAccessType();
	}

	public void setAccessType(int accessType) {
		userProperties.setAccessType(accessType);
	}

	public Boolean getSingleRole() {
		return singleRole;
	}

	public void setSingleRole(Boolean singleRole) {
		this.singleRole = singleRole;
	}

	public boolean isAccountDisabled() {
		return accountDisabled;
	}

	public void setAccountDisabled(boolean accountDisabled) {
		this.accountDisabled = accountDisabled;
	}

	public UserProperties getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(UserProperties userProperties) {
		this.userProperties = userProperties;
	}

	public MetasysUser() {
	}

	public MetasysUser(String id, boolean enabled, String name) {
		setId(id);
		setName(name);
		this.enabled = enabled;
	}

	/**
	 * Runs the three-argument constructor first, then writes the access type into the
	 * UserProperties created when the field was initialised.
	 */
	public MetasysUser(String id, boolean enabled, String name, int accessType) {
		this(id, enabled, name);
		setAccessType(accessType);
	}
}
