/*
 * Holds the GlobalCommandEntry items under the element name globalCommandList; the list starts
 * empty.
 */
package com.rennovio.domain.globalcommand;

/**
 * The global commands and the classes each applies to (read from commands.xml).
 */
public class GlobalCommandList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<GlobalCommandEntry> allGlobalCommandEntries = new java.util.ArrayList<GlobalCommandEntry>();

	@Override
	public String getElementName() {
		return "globalCommandList";
	}

	public java.util.List<GlobalCommandEntry> getAllGlobalCommandEntries() {
		return allGlobalCommandEntries;
	}

	@SuppressWarnings("unchecked")
	public void setAllGlobalCommandEntries(java.util.Collection<? extends java.lang.Object> allGlobalCommandEntries) {
		// Replaces the list with a copy of the argument; passing null leaves the list null, so
		// getAllGlobalCommandEntries can then return null.
		this.allGlobalCommandEntries = allGlobalCommandEntries == null ? null : new java.util.ArrayList<GlobalCommandEntry>((java.util.Collection<GlobalCommandEntry>) allGlobalCommandEntries);
	}

}
