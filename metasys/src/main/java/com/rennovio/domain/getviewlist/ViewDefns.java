/*
 * Groups ViewDefn entries under one optional item category; the list starts empty and setViewDefn
 * replaces it rather than adding to it.
 */
package com.rennovio.domain.getviewlist;

/**
 * Business object ViewDefns, mapped to and from XML by the BusinessObjectFactory.
 */
public class ViewDefns extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer itemCategory;
	private java.util.List<ViewDefn> viewDefn = new java.util.ArrayList<ViewDefn>();

	public Integer getItemCategory() {
		return itemCategory;
	}

	public void setItemCategory(Integer itemCategory) {
		this.itemCategory = itemCategory;
	}

	public void setItemCategory(int itemCategory) {
		this.itemCategory = Integer.valueOf(itemCategory);
	}

	public java.util.List<ViewDefn> getViewDefn() {
		return viewDefn;
	}

	@SuppressWarnings("unchecked")
	public void setViewDefn(java.util.Collection<? extends java.lang.Object> viewDefn) {
		// Copies the collection into a fresh ArrayList, which getViewDefn then returns; a null
		// argument leaves the list null, after which getViewDefn returns null.
		this.viewDefn = viewDefn == null ? null : new java.util.ArrayList<ViewDefn>((java.util.Collection<ViewDefn>) viewDefn);
	}

}
