/*
 * Holds a list of table Row values, empty at start, together with an int stopKey that is 0 until
 * set.
 */
package com.rennovio.domain.report;

/**
 * Business object Report, mapped to and from XML by the BusinessObjectFactory.
 */
public class Report extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private int stopKey;
	private java.util.List<com.rennovio.domain.rowcolumntablecomponents.Row> rows = new java.util.ArrayList<com.rennovio.domain.rowcolumntablecomponents.Row>();

	public int getStopKey() {
		return stopKey;
	}

	public void setStopKey(int stopKey) {
		this.stopKey = stopKey;
	}

	public java.util.List<com.rennovio.domain.rowcolumntablecomponents.Row> getRows() {
		return rows;
	}

	@SuppressWarnings("unchecked")
	public void setRows(java.util.Collection<? extends java.lang.Object> rows) {
		// Copies the rows into a new list. A null argument makes getRows return null instead of an
		// empty list.
		this.rows = rows == null ? null : new java.util.ArrayList<com.rennovio.domain.rowcolumntablecomponents.Row>((java.util.Collection<com.rennovio.domain.rowcolumntablecomponents.Row>) rows);
	}

}
