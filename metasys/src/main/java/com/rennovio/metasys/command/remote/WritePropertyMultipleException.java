/*
 * Carries where a write of several properties failed: the status code, object, property, index and
 * note. All are fixed when it is built and read back through getters, and none is checked for
 * null.
 */
package com.rennovio.metasys.command.remote;

import java.rmi.RemoteException;

/**
 * A write of several properties failed; tells where.
 */
public class WritePropertyMultipleException extends RemoteException {

	private static final long serialVersionUID = 1L;
	private final Integer statusCode;
	private final String failedObject;
	private final Integer failedProperty;
	private final Integer failedIndex;
	private final String note;

	public WritePropertyMultipleException(Integer statusCode, String failedObject, Integer failedProperty, Integer failedIndex,
			String note) {
		super("Write failed with status " + statusCode + " at " + failedObject + " property " + failedProperty);
		this.statusCode = statusCode;
		this.failedObject = failedObject;
		this.failedProperty = failedProperty;
		this.failedIndex = failedIndex;
		this.note = note;
	}

	/**
	 * A null status code reads as 0 so callers get a plain int, which means a status of 0 and a
	 * missing status look the same here.
	 */
	public int getStatusCode() {
		return statusCode == null ? 0 : statusCode.intValue();
	}

	public String getFailedObject() {
		return failedObject;
	}

	public Integer getFailedProperty() {
		return failedProperty;
	}

	public Integer getFailedIndex() {
		return failedIndex;
	}

	public String getNote() {
		return note;
	}
}
