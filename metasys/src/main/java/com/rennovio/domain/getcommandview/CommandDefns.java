/*
 * Holds a list of commands from the command domain package and keeps the superclass's element
 * name.
 */
package com.rennovio.domain.getcommandview;

/**
 * Business object CommandDefns, mapped to and from XML by the BusinessObjectFactory.
 */
public class CommandDefns extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty; the setter can make it null.
	 */
	private java.util.List<com.rennovio.domain.command.Command> commands = new java.util.ArrayList<com.rennovio.domain.command.Command>();

	/**
	 * Returns the live list, not a copy.
	 */
	public java.util.List<com.rennovio.domain.command.Command> getCommands() {
		return commands;
	}

	/**
	 * Copies the collection after an unchecked cast; a null argument leaves the field null rather
	 * than empty.
	 */
	@SuppressWarnings("unchecked")
	public void setCommands(java.util.Collection<? extends java.lang.Object> commands) {
		this.commands = commands == null ? null : new java.util.ArrayList<com.rennovio.domain.command.Command>((java.util.Collection<com.rennovio.domain.command.Command>) commands);
	}

}
