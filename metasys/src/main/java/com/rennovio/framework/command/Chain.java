package com.rennovio.framework.command;

/**
 * One link of the chain of responsibility the CommandService is built from.
 */
public interface Chain {

	String getName();

	void processCommand(Command command) throws CommandExecutionException;

	Chain getChain();

	void addChain(Chain nextChain);

	void sendToChain(Command command) throws CommandExecutionException;
}
