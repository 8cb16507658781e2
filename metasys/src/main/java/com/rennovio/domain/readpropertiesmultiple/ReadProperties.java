/*
 * Holds the ReadPropertiesInputs entries of one request in a list that starts empty.
 */
package com.rennovio.domain.readpropertiesmultiple;

/**
 * A read request for several objects.
 */
public class ReadProperties extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<ReadPropertiesInputs> objects = new java.util.ArrayList<ReadPropertiesInputs>();

	@Override
	public String getElementName() {
		return "readProperties";
	}

	public java.util.List<ReadPropertiesInputs> getObjects() {
		return objects;
	}

	@SuppressWarnings("unchecked")
	public void setObjects(java.util.Collection<? extends java.lang.Object> objects) {
		// The collection is copied, so the caller can reuse its own collection afterwards. Passing
		// null makes getObjects return null instead of an empty list.
		this.objects = objects == null ? null : new java.util.ArrayList<ReadPropertiesInputs>((java.util.Collection<ReadPropertiesInputs>) objects);
	}

}
