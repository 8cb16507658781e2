/*
 * Pairs a class id with a class version and a product version, and keeps both versions as text.
 */
package com.rennovio.domain.getClassidProductVersion;

/**
 * Business object ClassidProductVersion, mapped to and from XML by the BusinessObjectFactory.
 */
public class ClassidProductVersion extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String classVersion;
	/**
	 * Boxed so the id can be absent; null means it was not set.
	 */
	private Integer classId;
	private String productVersion;

	public String getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(String classVersion) {
		this.classVersion = classVersion;
	}

	public Integer getClassId() {
		return classId;
	}

	/**
	 * Accepts null to clear the id.
	 */
	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	/**
	 * Overload for primitive values, boxed through Integer.valueOf so callers need not box; it
	 * cannot clear the id.
	 */
	public void setClassId(int classId) {
		this.classId = Integer.valueOf(classId);
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

}
