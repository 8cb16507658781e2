package com.rennovio.framework.command;

/**
 * The command key and the target object a director maps an event to.
 */
public class CommandKeyAndTarget {

	private final CommandKey commandKey;
	private final Object target;

	public CommandKeyAndTarget(CommandKey commandKey, Object target) {
		this.commandKey = commandKey;
		this.target = target;
	}

	public CommandKey getCommandKey() {
		return commandKey;
	}

	public Object getTarget() {
		return target;
	}
}
