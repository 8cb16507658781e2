package com.rennovio.domain.sharedrep;

/**
 * Business object Item, mapped to and from XML by the BusinessObjectFactory.
 */
public class Item extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String uniqueIdentifier;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

}
