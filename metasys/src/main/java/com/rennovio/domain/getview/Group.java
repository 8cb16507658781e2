/*
 * Pairs a group id with its list of SubGroup entries, each of which holds properties.
 */
package com.rennovio.domain.getview;

/**
 * Business object Group, mapped to and from XML by the BusinessObjectFactory.
 */
public class Group extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Empty by default; null only after setSubGroup(null).
	 */
	private java.util.List<SubGroup> subGroup = new java.util.ArrayList<SubGroup>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Boxes a primitive id; use the Integer overload to clear it.
	 */
	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public java.util.List<SubGroup> getSubGroup() {
		return subGroup;
	}

	/**
	 * Copies the collection after an unchecked cast, so a wrong element type fails only when it is
	 * read.
	 */
	@SuppressWarnings("unchecked")
	public void setSubGroup(java.util.Collection<? extends java.lang.Object> subGroup) {
		this.subGroup = subGroup == null ? null : new java.util.ArrayList<SubGroup>((java.util.Collection<SubGroup>) subGroup);
	}

}
