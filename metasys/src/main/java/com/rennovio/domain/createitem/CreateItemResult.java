/*
 * Carries a status code, an error text and the failed object's name under a fixed XML element
 * name.
 */
package com.rennovio.domain.createitem;

/**
 * Business object CreateItemResult, mapped to and from XML by the BusinessObjectFactory.
 */
public class CreateItemResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The status code is null until set; the int setter always stores a non-null boxed value.
	 */
	private Integer statusCode;
	private String errorString;
	private String failedObject;

	@Override
	public String getElementName() {
		return "createItemResult";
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

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getFailedObject() {
		return failedObject;
	}

	public void setFailedObject(String failedObject) {
		this.failedObject = failedObject;
	}

}
