package com.rennovio.framework.command;

/**
 * Answers Cachable commands from the CommandCache; everything else goes on to the next link.
 */
public class CommandServiceCache extends CommandService {

	CommandServiceCache() {
	}

	@Override
	public String getName() {
		return "Cache";
	}

	@Override
	public void processCommand(Command command) throws CommandExecutionException {
		if (command instanceof Cachable && getCommandCache().getCacheResults((Cachable) command)) {
			return;
		}
		sendToChain(command);
	}
}
