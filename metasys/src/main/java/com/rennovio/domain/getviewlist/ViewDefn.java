/*
 * Describes one view definition with an id, a reference, a name, an optional category and an
 * active flag, each read and written through plain accessors.
 */
package com.rennovio.domain.getviewlist;

/**
 * Business object ViewDefn, mapped to and from XML by the BusinessObjectFactory.
 */
public class ViewDefn extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * As a primitive, the id reads 0 until set, and active reads false, unlike the nullable
	 * category.
	 */
	private int id;
	private String reference;
	private String name;
	private Integer category;
	private boolean active;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	/**
	 * The int overload boxes its value, so only the Integer overload can set category back to
	 * null.
	 */
	public void setCategory(int category) {
		this.category = Integer.valueOf(category);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
