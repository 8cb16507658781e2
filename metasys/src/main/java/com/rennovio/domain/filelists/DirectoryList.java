/*
 * Holds two lists of names, one for files and one for directories, under the element name
 * "directoryList". Each setter takes any collection and copies it into a new list, while each
 * getter hands back the live list.
 */
package com.rennovio.domain.filelists;

/**
 * Business object DirectoryList, mapped to and from XML by the BusinessObjectFactory.
 */
public class DirectoryList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, but a null passed to setFile leaves it null, so readers must check for null.
	 */
	private java.util.List<String> file = new java.util.ArrayList<String>();
	private java.util.List<String> directory = new java.util.ArrayList<String>();

	@Override
	public String getElementName() {
		return "directoryList";
	}

	public java.util.List<String> getFile() {
		return file;
	}

	/**
	 * The cast is unchecked: elements are not tested as strings here, so a non-string fails with
	 * ClassCastException only when it is read from the list.
	 */
	@SuppressWarnings("unchecked")
	public void setFile(java.util.Collection<? extends java.lang.Object> file) {
		this.file = file == null ? null : new java.util.ArrayList<String>((java.util.Collection<String>) file);
	}

	public java.util.List<String> getDirectory() {
		return directory;
	}

	@SuppressWarnings("unchecked")
	public void setDirectory(java.util.Collection<? extends java.lang.Object> directory) {
		// Same copy rule as setFile: null stays null, and later changes to the argument do not
		// reach this list.
		this.directory = directory == null ? null : new java.util.ArrayList<String>((java.util.Collection<String>) directory);
	}

}
