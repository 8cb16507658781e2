/*
 * Wraps one CommandList and an error object under the element name "commandViewData".
 */
package com.rennovio.domain.getcommandview;

/**
 * The answer of GetCommandView: the commands an object takes.
 */
public class CommandViewData extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until set; nothing here stops the list and the error from both being present or both
	 * being absent.
	 */
	private CommandList commandList;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "commandViewData";
	}

	public CommandList getCommandList() {
		return commandList;
	}

	/**
	 * Stores the reference without copying it.
	 */
	public void setCommandList(CommandList commandList) {
		this.commandList = commandList;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
