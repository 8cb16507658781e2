package com.rennovio.framework.command;

import com.rennovio.framework.Profiler;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;

/**
 * The OffLineCommandService is the last link of the command chain. It looks up
 * the offline XML resource for a Command and logs it; the command is not
 * executed.
 */
public class CommandServiceOffLine extends CommandService {

	static Logger logger = Logger.getLogger(CommandServiceOffLine.class.getName());

	/**
	 * Release the current executeCommand.
	 * 
	 * @param command a reference the command to execute.
	 */
	@Override
	public void processCommand(Command command) throws CommandExecutionException {
		if (Profiler.isEnabled(logger))
			Profiler.enter(logger, "start execute:" + command);

		new DOMParser();
		String className = command.getClass().getName().substring(command.getClass().getName().lastIndexOf(".") + 1);

		String file = className + "OffLine.xml";

		if (logger.isDebugEnabled()) {
			logger.debug("XML file: " + file + " Resource: " + command.getClass().getResource(file));
		}

	}

	/**
	 * Used to return string identifier for this ChainObject.
	 * 
	 * @return The name of this ChainObject.
	 */
	@Override
	public String getName() {
		return "Offline";
	}

}
