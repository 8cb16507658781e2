package com.rennovio.metasys.command;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import java.util.Properties;
import java.util.Vector;

import com.rennovio.metasys.ui.component.security.SecurityUserModel;

/**
 * Base of the commands that list the users of one domain (local, RADIUS, directory).
 */
public abstract class GetUsersRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;

	protected GetUsersRmtCmd(Properties properties) {
		super(properties);
	}

	/**
	 * @return the user accounts the call read (each subclass reads its kind of account)
	 */
	public abstract Vector<SecurityUserModel> getUsers();
}
