/*
 * Pairs a subgroup id with a list of view properties.
 */
package com.rennovio.domain.getview;

/**
 * Business object SubGroup, mapped to and from XML by the BusinessObjectFactory.
 */
public class SubGroup extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Empty by default; null after setProperty(null).
	 */
	private java.util.List<Property> property = new java.util.ArrayList<Property>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Boxes a primitive id; only the Integer overload can clear it with null.
	 */
	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public java.util.List<Property> getProperty() {
		return property;
	}

	/**
	 * Copies into a new list after an unchecked cast, so a stray element type fails only when it
	 * is read.
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(java.util.Collection<? extends java.lang.Object> property) {
		this.property = property == null ? null : new java.util.ArrayList<Property>((java.util.Collection<Property>) property);
	}

}
