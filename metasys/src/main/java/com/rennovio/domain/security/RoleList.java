/*
 * Holds a list of MetasysGroup roles, which starts empty.
 */
package com.rennovio.domain.security;

/**
 * Business object RoleList, mapped to and from XML by the BusinessObjectFactory.
 */
public class RoleList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<MetasysGroup> roles = new java.util.ArrayList<MetasysGroup>();

	public java.util.List<MetasysGroup> getRoles() {
		return roles;
	}

	@SuppressWarnings("unchecked")
	public void setRoles(java.util.Collection<? extends java.lang.Object> roles) {
		// Copies the roles into a new list. A null argument makes getRoles return null.
		this.roles = roles == null ? null : new java.util.ArrayList<MetasysGroup>((java.util.Collection<MetasysGroup>) roles);
	}

}
