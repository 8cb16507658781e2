package com.rennovio.domain.equipment;

/**
 * Business object Equipment, mapped to and from XML by the BusinessObjectFactory.
 */
public class Equipment extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String reference;
	private String name;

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

}
