/*
 * Holds the elements of a list value as an ordered list of ListElement objects, which starts out
 * empty.
 */
package com.rennovio.domain.core;

/**
 * Business object List, mapped to and from XML by the BusinessObjectFactory.
 */
public class List extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<ListElement> listElement = new java.util.ArrayList<ListElement>();

	public java.util.List<ListElement> getListElement() {
		return listElement;
	}

	@SuppressWarnings("unchecked")
	public void setListElement(java.util.Collection<? extends java.lang.Object> listElement) {
		// Replaces the list with a new ArrayList copy of the collection, with the element type
		// cast unchecked; a null argument sets the field to null instead of an empty list.
		this.listElement = listElement == null ? null : new java.util.ArrayList<ListElement>((java.util.Collection<ListElement>) listElement);
	}

}
