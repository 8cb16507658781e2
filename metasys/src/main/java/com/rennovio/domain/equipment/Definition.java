/*
 * Holds a list of Equipment entries under a fixed XML element name; the list starts out empty and
 * setEquipment replaces it.
 */
package com.rennovio.domain.equipment;

/**
 * Business object Definition, mapped to and from XML by the BusinessObjectFactory.
 */
public class Definition extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Equipment> equipment = new java.util.ArrayList<Equipment>();

	@Override
	public String getElementName() {
		return "definition";
	}

	public java.util.List<Equipment> getEquipment() {
		return equipment;
	}

	@SuppressWarnings("unchecked")
	public void setEquipment(java.util.Collection<? extends java.lang.Object> equipment) {
		// Copies the collection into a new list; a null argument sets the field to null, not to an
		// empty list.
		this.equipment = equipment == null ? null : new java.util.ArrayList<Equipment>((java.util.Collection<Equipment>) equipment);
	}

}
