package com.rennovio.framework.command;

import java.util.EventObject;

/**
 * A unit of work that the CommandService runs. It holds a source that asked for it and a target
 * it acts on.
 */
public interface Command {

	String getProperty(String property);

	Object setProperty(String key, String value);

	void setSource(Object source);

	void setTarget(Object target);

	void setTriggerEvent(EventObject event);

	Object getSource();

	Object getTarget();

	EventObject getTriggerEvent();

	void dispose();

	/**
	 * Hands the command to the CommandService.
	 */
	void processCommand() throws CommandExecutionException;

	/**
	 * Does the command's work.
	 */
	void execute() throws CommandExecutionException;
}
