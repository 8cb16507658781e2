package com.rennovio.framework.command;

import com.rennovio.framework.Profiler;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import org.apache.log4j.Logger;

/**
 * The LocalCommandService provides an implementation for executing a Command.
 */
public class CommandServiceLocal extends CommandService {

	static Logger logger = Logger.getLogger(CommandServiceLocal.class.getName());

	/**
	 * Construct the singleton. Default scope to prevent anyone else from doing
	 * so.
	 */
	CommandServiceLocal() {
	}

	/**
	 * Release the current executeCommand.
	 * 
	 * @param command a reference the command to execute.
	 */
	@Override
	public void processCommand(Command command) throws CommandExecutionException {
		if (!(command instanceof AbstractRemoteCommand)) {
			if (Profiler.isEnabled(logger))
				Profiler.enter(logger, "processCommand", command.toString());
			command.execute();
			if (Profiler.isEnabled(logger))
				Profiler.exit(logger, "processCommand", command.toString());
		} else {
			sendToChain(command);
		}

	}

	@Override
	public String getName() {
		return "Local";
	}

}
