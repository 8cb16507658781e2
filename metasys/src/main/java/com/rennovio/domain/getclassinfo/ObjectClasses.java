/*
 * Carries a list of object classes together with an error object, under the element name
 * "objectClasses".
 */
package com.rennovio.domain.getclassinfo;

/**
 * The answer of GetClassInfo.
 */
public class ObjectClasses extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty by default; it is null only after setObjectClass(null).
	 */
	private java.util.List<ObjectClass> objectClass = new java.util.ArrayList<ObjectClass>();
	/**
	 * Held beside the list, and nothing here ties the two together, so a reader checks both.
	 */
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "objectClasses";
	}

	public java.util.List<ObjectClass> getObjectClass() {
		return objectClass;
	}

	/**
	 * Copies into a new list after an unchecked cast, so an element that is not an ObjectClass
	 * fails only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setObjectClass(java.util.Collection<? extends java.lang.Object> objectClass) {
		this.objectClass = objectClass == null ? null : new java.util.ArrayList<ObjectClass>((java.util.Collection<ObjectClass>) objectClass);
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
