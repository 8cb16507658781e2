/*
 * Describes a structure type as an ordered list of StructElementProp member descriptions, which
 * starts out empty.
 */
package com.rennovio.domain.core;

/**
 * Business object StructProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class StructProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<StructElementProp> structElementProp = new java.util.ArrayList<StructElementProp>();

	public java.util.List<StructElementProp> getStructElementProp() {
		return structElementProp;
	}

	@SuppressWarnings("unchecked")
	public void setStructElementProp(java.util.Collection<? extends java.lang.Object> structElementProp) {
		// Replaces the list with a copy of the given collection, with the element type cast
		// unchecked; a null argument leaves the field null rather than empty.
		this.structElementProp = structElementProp == null ? null : new java.util.ArrayList<StructElementProp>((java.util.Collection<StructElementProp>) structElementProp);
	}

}
