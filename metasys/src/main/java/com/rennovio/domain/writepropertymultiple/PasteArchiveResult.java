/*
 * Carries a status code and a note for the XML element named pasteArchiveResult. Both fields stay
 * null until they are set.
 */
package com.rennovio.domain.writepropertymultiple;

/**
 * Business object PasteArchiveResult, mapped to and from XML by the BusinessObjectFactory.
 */
public class PasteArchiveResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer statusCode;
	private String note;

	@Override
	public String getElementName() {
		return "pasteArchiveResult";
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * This overload boxes a primitive, so getStatusCode returns null only when no code was ever
	 * set.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = Integer.valueOf(statusCode);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
