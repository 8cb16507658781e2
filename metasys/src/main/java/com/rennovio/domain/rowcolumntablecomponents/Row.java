/*
 * Holds the column strings of one row, in order, in a list that starts empty.
 */
package com.rennovio.domain.rowcolumntablecomponents;

/**
 * Business object Row, mapped to and from XML by the BusinessObjectFactory.
 */
public class Row extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<String> column = new java.util.ArrayList<String>();

	public java.util.List<String> getColumn() {
		return column;
	}

	@SuppressWarnings("unchecked")
	public void setColumn(java.util.Collection<? extends java.lang.Object> column) {
		// Copies the columns into a new list. A null argument makes getColumn return null.
		this.column = column == null ? null : new java.util.ArrayList<String>((java.util.Collection<String>) column);
	}

}
