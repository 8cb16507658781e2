package com.rennovio.domain.security;

/**
 * Business object MetasysNavView, mapped to and from XML by the BusinessObjectFactory.
 */
public class MetasysNavView extends MetasysEntity {

	private static final long serialVersionUID = 1L;
	private UserList users;
	private RoleList roles;

	public UserList getUsers() {
		return users;
	}

	public void setUsers(UserList users) {
		this.users = users;
	}

	public RoleList getRoles() {
		return roles;
	}

	public void setRoles(RoleList roles) {
		this.roles = roles;
	}

	/**
	 * Takes the id, name, users and roles of another view.
	 */
	public void copy(MetasysNavView other) {
		setId(other.getId());
		setName(other.getName());
		users = other.users;
		roles = other.roles;
	}
}
