package com.rennovio.framework.command;

import com.rennovio.framework.Profiler;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;

import java.util.EventObject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CommandFactory provides an abstract class for creating Command objects
 * based on an input Command Key string
 */
public abstract class CommandFactory {

	protected Category logger = Logger.getLogger(CommandFactory.class);
	private ComponentChangedListener defaultListener;

	/**
	 * CommandFactory constructor
	 * 
	 * @param l ComponentChangedListener.
	 */
	public CommandFactory(ComponentChangedListener l) {
		defaultListener = l;
	}

	/**
	 * Create an executeCommand object.
	 * 
	 * @param ck CommandKey.
	 * @param event Trigger Event.
	 * @param source Object initiating the command.
	 * @param target Target object of the command.
	 * @return Returns a newly created Command object.
	 */
	public Command create(CommandKey ck, EventObject event, Object source, Object target) {
		Profiler.enter(logger, "create", toString());
		Command result = null;
		String cmdClassName = ck.getCommandClass();

		try {
			Class commandClass = Class.forName(cmdClassName);
			if (Command.class.isAssignableFrom(commandClass)) {
				result = getInstance(commandClass);
				if (result == null) {
					logger.error("No command was found.  getInstace returned null.");
					Profiler.exit(logger, "create", toString());
					return null;
				}
				result.setSource(source);
				result.setTarget(target);
				result.setTriggerEvent(event);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		if (result instanceof DirectableComponent) {
			((DirectableComponent) result).addComponentChangedListener(defaultListener);
		}

		Profiler.exit(logger, "create", toString());

		return result;

	}

	/**
	 * Return a singleton instance of the specified class.
	 * 
	 * @param refClass refClass
	 * @return Command Object
	 */
	protected abstract Command getInstance(Class refClass);

}
