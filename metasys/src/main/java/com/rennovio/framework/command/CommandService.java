package com.rennovio.framework.command;

import org.apache.log4j.Logger;

/**
 * The CommandService provides an abstract class for implementing a singleton
 * Command handler
 */
public abstract class CommandService implements Chain {

	private static CommandCache commandCache = new CommandCache();
	private static Logger logger = Logger.getLogger(CommandService.class.getName());
	private static CommandService instance = null;
	private Chain nextChain = null;

	static {
		// Do not change order of these.
		instance = new CommandServiceLocal();
		CommandService cs = new CommandServiceCache();
		instance.addChain(cs);
		CommandService remote = new CommandServiceRemote();
		cs.addChain(remote);
		remote.addChain(new CommandServiceOffLine());
	}

	/**
	 * Construct the singleton Command Service.
	 */
	protected CommandService() {
	}

	/**
	 * Acquire the singleton CommandService.
	 * 
	 * @return a reference to the singleton.
	 */
	public static CommandService getInstance() {
		return instance;

	}

	/**
	 * Acquire the shared CommandCache.
	 * 
	 * @return a reference to the command cache.
	 */
	public static CommandCache getCommandCache() {
		return commandCache;
	}

	/**
	 * Release the current executeCommand.
	 * 
	 * @param command a reference the command to execute.
	 */
	@Override
	public abstract void processCommand(Command command) throws CommandExecutionException;

	/**
	 * The Chain method called to get the next chained object.
	 * 
	 */
	@Override
	public Chain getChain() {
		return nextChain;
	}

	/**
	 * The Chain method add the next Chain Object to the chain.
	 * 
	 * @param nextChain the next chain object.
	 */
	@Override
	public void addChain(Chain nextChain) {
		this.nextChain = nextChain;
	}

	/**
	 * Sends the Command to the next Chain. If none, the command is dropped.
	 * 
	 * @param command the command to process.
	 */
	@Override
	public void sendToChain(Command command) throws CommandExecutionException {
		if (null != getChain()) {
			getChain().processCommand(command);
		} else if (null == getChain()) {
			logger.error("Command reached end of chain without being handled.");
		}

	}

}
