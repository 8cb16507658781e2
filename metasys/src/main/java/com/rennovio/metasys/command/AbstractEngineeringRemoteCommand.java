package com.rennovio.metasys.command;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import java.util.Properties;

/**
 * A command of the engineering service (the engineering view of field devices).
 */
public abstract class AbstractEngineeringRemoteCommand extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;

	protected AbstractEngineeringRemoteCommand(Properties props) {
		super(props);
	}

	/**
	 * @param reference the object written
	 */
	public void setReference(String reference) {
		put("reference", reference);
	}
}
