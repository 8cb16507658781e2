package com.rennovio.metasys.command;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import java.util.Properties;

/**
 * Base of the commands that list the users of one domain (local, RADIUS, directory).
 */
public abstract class GetUsersRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;

	protected GetUsersRmtCmd(Properties properties) {
		super(properties);
	}
}
