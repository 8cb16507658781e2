package com.rennovio.framework.command;

import com.rennovio.framework.Profiler;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import org.apache.log4j.Logger;

/**
 * The RemoteCommandService provides an implementation for executing a Command.
 */
public class CommandServiceRemote extends CommandService {

	static Logger logger = Logger.getLogger(CommandServiceRemote.class.getName());

	/**
	 * Construct the singleton. Default scope to prevent anyone else from doing
	 * so.
	 */
	CommandServiceRemote() {
	}

	/**
	 * Used to return string identifier for this ChainObject.
	 * 
	 * @return The name of this remote CommandService
	 */
	@Override
	public String getName() {
		return "Remote";
	}

	/**
	 * Release the current executeCommand.
	 * 
	 * @param command a reference the command to execute.
	 */
	@Override
	public void processCommand(Command command) throws CommandExecutionException {

		if (command instanceof AbstractRemoteCommand) {
			if (Profiler.isEnabled(logger))
				Profiler.enter(logger, "start execute:" + command);

			command.execute();
			if (command instanceof Cachable)
				getCommandCache().setCacheResults((Cachable) command);

			if (Profiler.isEnabled(logger))
				Profiler.exit(logger, "end execute:" + command);
		} else {
			sendToChain(command);
		}

	}

}
