/*
 * Holds the status code, note and error text of an archive database import answer, tied to the
 * element name databaseImportResult. ArchiveWSImpl returns one from each DatabaseImport call.
 */
package com.rennovio.metasys.command.remote;

/**
 * The answer of an archive database import.
 */
public class DatabaseImportResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer statusCode;
	private String note;
	private String errorString;

	@Override
	public String getElementName() {
		return "databaseImportResult";
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Both overloads write the same field. The getter gives null until either one is called.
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

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

}
