package com.rennovio.framework.command.remote;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Base of the business objects: the element name is the class name with a lower-case first
 * letter unless a subclass names another.
 */
public abstract class AbstractBusinessObject implements BusinessObject, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getElementName() {
		String n = getClass().getSimpleName();
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	@Override
	public Element marshalBusinessObject() {
		return marshalBusinessObject(null);
	}

	@Override
	public Element marshalBusinessObject(String namespaceURI) {
		return BusinessObjectFactory.marshal(this, namespaceURI);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return BusinessObjectFactory.toXmlString(this);
	}
}
