/*
 * Holds an id and a list of Group elements for one view; the list starts empty and setGroup
 * replaces it.
 */
package com.rennovio.domain.getview;

/**
 * A view of an object: its groups of properties.
 */
public class View extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private java.util.List<Group> group = new java.util.ArrayList<Group>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public java.util.List<Group> getGroup() {
		return group;
	}

	@SuppressWarnings("unchecked")
	public void setGroup(java.util.Collection<? extends java.lang.Object> group) {
		// The argument is copied into a new ArrayList, so later changes to it do not reach this
		// view; null leaves the list null, and the unchecked cast checks no element types.
		this.group = group == null ? null : new java.util.ArrayList<Group>((java.util.Collection<Group>) group);
	}

}
