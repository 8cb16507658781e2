package com.rennovio.framework.command.remote;

import org.w3c.dom.Element;

/**
 * A value object that the BusinessObjectFactory maps to and from XML.
 */
public interface BusinessObject {

	/**
	 * @return the name of the XML element that holds this object
	 */
	String getElementName();

	/**
	 * @return this object as an element of a new document, without namespace
	 */
	Element marshalBusinessObject();

	/**
	 * @return this object as an element of a new document, in the given namespace
	 */
	Element marshalBusinessObject(String namespaceURI);
}
