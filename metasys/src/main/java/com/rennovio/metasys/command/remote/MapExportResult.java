/*
 * Holds the answer of a map file export: a status code that stays null until set, and a note.
 */
package com.rennovio.metasys.command.remote;

/**
 * The answer of an export of map files.
 */
public class MapExportResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer statusCode;
	private String note;

	@Override
	public String getElementName() {
		return "mapExportResult";
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * The int overload boxes the code, so callers with a primitive need no conversion.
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
