/*
 * Wraps a list of Command objects from the command package, the type GlobalCommandEntry uses for
 * its commands.
 */
package com.rennovio.domain.globalcommand;

/**
 * Business object GCCommands, mapped to and from XML by the BusinessObjectFactory.
 */
public class GCCommands extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<com.rennovio.domain.command.Command> allGCCommands = new java.util.ArrayList<com.rennovio.domain.command.Command>();

	public java.util.List<com.rennovio.domain.command.Command> getAllGCCommands() {
		return allGCCommands;
	}

	@SuppressWarnings("unchecked")
	public void setAllGCCommands(java.util.Collection<? extends java.lang.Object> allGCCommands) {
		// Copies into a new ArrayList under an unchecked cast, so an element that is not a Command
		// fails only when read as one; null leaves the list null.
		this.allGCCommands = allGCCommands == null ? null : new java.util.ArrayList<com.rennovio.domain.command.Command>((java.util.Collection<com.rennovio.domain.command.Command>) allGCCommands);
	}

}
