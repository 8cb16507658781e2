/*
 * Holds the elements of a structure value as an ordered list of StructElement objects, which
 * starts out empty.
 */
package com.rennovio.domain.core;

/**
 * Business object Struct, mapped to and from XML by the BusinessObjectFactory.
 */
public class Struct extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<StructElement> structElement = new java.util.ArrayList<StructElement>();

	public java.util.List<StructElement> getStructElement() {
		return structElement;
	}

	@SuppressWarnings("unchecked")
	public void setStructElement(java.util.Collection<? extends java.lang.Object> structElement) {
		// Copies the collection into a new ArrayList; a null argument sets the field to null, so
		// getStructElement can then return null.
		this.structElement = structElement == null ? null : new java.util.ArrayList<StructElement>((java.util.Collection<StructElement>) structElement);
	}

}
