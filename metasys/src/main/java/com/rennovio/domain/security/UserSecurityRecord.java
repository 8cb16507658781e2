package com.rennovio.domain.security;

/**
 * The permissions of a user (category:action) and whether the record is a user's or a role's.
 */
public class UserSecurityRecord extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private boolean user;
	private java.util.List<String> permission = new java.util.ArrayList<String>();

	public boolean isUser() {
		return user;
	}

	public void setUser(boolean user) {
		this.user = user;
	}

	public java.util.List<String> getPermission() {
		return permission;
	}

	@SuppressWarnings("unchecked")
	public void setPermission(java.util.Collection<? extends java.lang.Object> permission) {
		this.permission = permission == null ? null : new java.util.ArrayList<String>((java.util.Collection<String>) permission);
	}

	public UserSecurityRecord() {
	}

	public UserSecurityRecord(boolean user) {
		this.user = user;
	}

	/**
	 * @return a record without permissions
	 */
	public static UserSecurityRecord getEmptyRecord() {
		return new UserSecurityRecord(true);
	}
}
