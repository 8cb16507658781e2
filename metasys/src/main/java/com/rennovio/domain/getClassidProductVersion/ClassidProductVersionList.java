/*
 * Wraps a list of ClassidProductVersion entries under the element name
 * "classidProductVersionList".
 */
package com.rennovio.domain.getClassidProductVersion;

/**
 * Business object ClassidProductVersionList, mapped to and from XML by the BusinessObjectFactory.
 */
public class ClassidProductVersionList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty; only a null passed to the setter makes it null.
	 */
	private java.util.List<ClassidProductVersion> classidProductVersion = new java.util.ArrayList<ClassidProductVersion>();

	@Override
	public String getElementName() {
		return "classidProductVersionList";
	}

	/**
	 * Returns the live list, so adding to it changes this object directly.
	 */
	public java.util.List<ClassidProductVersion> getClassidProductVersion() {
		return classidProductVersion;
	}

	/**
	 * Copies the argument into a new list after an unchecked cast, so an element of another type
	 * fails only when it is read back.
	 */
	@SuppressWarnings("unchecked")
	public void setClassidProductVersion(java.util.Collection<? extends java.lang.Object> classidProductVersion) {
		this.classidProductVersion = classidProductVersion == null ? null : new java.util.ArrayList<ClassidProductVersion>((java.util.Collection<ClassidProductVersion>) classidProductVersion);
	}

}
