/*
 * Holds a status code, the failed object's reference, property id and index, and a note. Every
 * field stays null until it is set, and each numeric field has both an Integer and an int setter.
 */
package com.rennovio.domain.writepropertymultiple;

/**
 * The answer of WritePropertyMultiple: 0, or the code of the first failure and where it was.
 */
public class WritePropertyMultipleResponseData extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer statusCode;
	private String failedObject;
	private Integer failedProperty;
	private Integer failedIndex;
	private String note;

	@Override
	public String getElementName() {
		// The element name ends in Result, not in the class's own suffix ResponseData, so the
		// element name and the class name do not match.
		return "writePropertyMultipleResult";
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = Integer.valueOf(statusCode);
	}

	public String getFailedObject() {
		return failedObject;
	}

	public void setFailedObject(String failedObject) {
		this.failedObject = failedObject;
	}

	public Integer getFailedProperty() {
		return failedProperty;
	}

	public void setFailedProperty(Integer failedProperty) {
		this.failedProperty = failedProperty;
	}

	public void setFailedProperty(int failedProperty) {
		this.failedProperty = Integer.valueOf(failedProperty);
	}

	public Integer getFailedIndex() {
		return failedIndex;
	}

	public void setFailedIndex(Integer failedIndex) {
		this.failedIndex = failedIndex;
	}

	public void setFailedIndex(int failedIndex) {
		this.failedIndex = Integer.valueOf(failedIndex);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
