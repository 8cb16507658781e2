package com.rennovio.domain.command;

/**
 * The command that cancels a running command.
 */
public class CancelCommand extends Command {

	private static final long serialVersionUID = 1L;

	@Override
	public String getElementName() {
		return "command";
	}

}
