/*
 * Holds an ordered list of Item values, which starts empty.
 */
package com.rennovio.domain.readpropertiesmultiple;

/**
 * Business object Items, mapped to and from XML by the BusinessObjectFactory.
 */
public class Items extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Item> items = new java.util.ArrayList<Item>();

	public java.util.List<Item> getItems() {
		return items;
	}

	@SuppressWarnings("unchecked")
	public void setItems(java.util.Collection<? extends java.lang.Object> items) {
		// Copies the argument into a new list. A null argument sets the field to null rather than
		// to an empty list.
		this.items = items == null ? null : new java.util.ArrayList<Item>((java.util.Collection<Item>) items);
	}

}
