/*
 * Holds a list of MetasysUser accounts, which starts empty.
 */
package com.rennovio.domain.security;

/**
 * Business object UserList, mapped to and from XML by the BusinessObjectFactory.
 */
public class UserList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<MetasysUser> users = new java.util.ArrayList<MetasysUser>();

	public java.util.List<MetasysUser> getUsers() {
		return users;
	}

	@SuppressWarnings("unchecked")
	public void setUsers(java.util.Collection<? extends java.lang.Object> users) {
		// Copies the users into a new list. A null argument makes getUsers return null.
		this.users = users == null ? null : new java.util.ArrayList<MetasysUser>((java.util.Collection<MetasysUser>) users);
	}

}
