/*
 * Wraps a single java.util.Date as a business object mapped to the timeStamp element; it can be
 * built empty and filled by the setter, or given its date at construction.
 */
package com.rennovio.domain.sharedrep;

/**
 * A point in time as the server sends it.
 */
public class TimeStamp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.Date dateTime;

	@Override
	public String getElementName() {
		return "timeStamp";
	}

	public java.util.Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(java.util.Date dateTime) {
		this.dateTime = dateTime;
	}

	public TimeStamp() {
	}

	public TimeStamp(java.util.Date dateTime) {
		this.dateTime = dateTime;
	}
}
