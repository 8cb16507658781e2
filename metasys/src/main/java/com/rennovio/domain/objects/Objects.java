/*
 * Collects getview Object instances under the element name objects, with a bulk setter that
 * replaces the list and addObject that appends one at a time.
 */
package com.rennovio.domain.objects;

/**
 * The objects of a create or write request.
 */
public class Objects extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<com.rennovio.domain.getview.Object> object = new java.util.ArrayList<com.rennovio.domain.getview.Object>();

	@Override
	public String getElementName() {
		return "objects";
	}

	public java.util.List<com.rennovio.domain.getview.Object> getObject() {
		return object;
	}

	@SuppressWarnings("unchecked")
	public void setObject(java.util.Collection<? extends java.lang.Object> object) {
		this.object = object == null ? null : new java.util.ArrayList<com.rennovio.domain.getview.Object>((java.util.Collection<com.rennovio.domain.getview.Object>) object);
	}

	public void addObject(com.rennovio.domain.getview.Object o) {
		// setObject(null) leaves the list null, so addObject first creates a new empty list; the
		// added object then becomes its first element.
		if (object == null) {
			object = new java.util.ArrayList<com.rennovio.domain.getview.Object>();
		}
		object.add(o);
	}
}
