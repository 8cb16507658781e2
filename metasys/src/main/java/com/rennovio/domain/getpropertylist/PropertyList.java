/*
 * Gathers a class id, a list of Property entries and an error object under the element name
 * "propertyList".
 */
package com.rennovio.domain.getpropertylist;

/**
 * The answer of GetPropertyList: the properties a class has.
 */
public class PropertyList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed; null until set.
	 */
	private Integer classId;
	/**
	 * Uses this package's Property type, which has a name and a type, not the getview Property
	 * that holds values.
	 */
	private java.util.List<Property> property = new java.util.ArrayList<Property>();
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "propertyList";
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	/**
	 * Boxes a primitive id; only the Integer overload can clear it.
	 */
	public void setClassId(int classId) {
		this.classId = Integer.valueOf(classId);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public java.util.List<Property> getProperty() {
		return property;
	}

	/**
	 * Copies the collection after an unchecked cast; a null argument stays null, and a wrong
	 * element type fails only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(java.util.Collection<? extends java.lang.Object> property) {
		this.property = property == null ? null : new java.util.ArrayList<Property>((java.util.Collection<Property>) property);
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
