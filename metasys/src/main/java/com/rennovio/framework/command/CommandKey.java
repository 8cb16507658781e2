package com.rennovio.framework.command;

/**
 * Names the command class a CommandFactory creates for an event.
 */
public class CommandKey {

	private final String commandClass;

	public CommandKey(String commandClass) {
		this.commandClass = commandClass;
	}

	public CommandKey(Class<?> commandClass) {
		this(commandClass.getName());
	}

	public String getCommandClass() {
		return commandClass;
	}

	@Override
	public String toString() {
		return commandClass;
	}
}
