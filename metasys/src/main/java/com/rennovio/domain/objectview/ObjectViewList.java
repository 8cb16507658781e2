/*
 * Holds ObjectView items under the element name objectViewList; the list starts empty and
 * setObjectView replaces it.
 */
package com.rennovio.domain.objectview;

/**
 * Business object ObjectViewList, mapped to and from XML by the BusinessObjectFactory.
 */
public class ObjectViewList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<ObjectView> objectView = new java.util.ArrayList<ObjectView>();

	@Override
	public String getElementName() {
		return "objectViewList";
	}

	public java.util.List<ObjectView> getObjectView() {
		return objectView;
	}

	@SuppressWarnings("unchecked")
	public void setObjectView(java.util.Collection<? extends java.lang.Object> objectView) {
		// A null argument leaves the list null; otherwise the elements are copied into a new
		// ArrayList under an unchecked cast.
		this.objectView = objectView == null ? null : new java.util.ArrayList<ObjectView>((java.util.Collection<ObjectView>) objectView);
	}

}
