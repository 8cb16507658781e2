/*
 * Carries a class id, a class version and a filter, all three as text.
 */
package com.rennovio.domain.getpropertylist;

/**
 * Business object PropertyListInputs, mapped to and from XML by the BusinessObjectFactory.
 */
public class PropertyListInputs extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Text here, while PropertyList holds the class id as an Integer, so a value moved between the
	 * two needs conversion.
	 */
	private String classId;
	private String classVersion;
	private String filter;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(String classVersion) {
		this.classVersion = classVersion;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Stored as given; nothing here checks for null or empty text.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

}
