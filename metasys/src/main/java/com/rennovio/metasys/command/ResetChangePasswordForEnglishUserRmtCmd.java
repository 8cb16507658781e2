/*
 * Remote command that sends only a user name; execute dispatches it and ignores the reply, so
 * success shows only as the absence of a CommandExecutionException.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

/**
 * Clears the must-change-password flag the server set for a user whose language is not installed.
 */
public class ResetChangePasswordForEnglishUserRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;

	public ResetChangePasswordForEnglishUserRmtCmd(Properties props) {
		super(props);
	}

	public void setUserName(String userName) {
		put("userName", userName);
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			dispatcher.dispatch(this);
		} finally {
			// Runs even when dispatch throws, so the dispatcher is released on both paths.
			dispatcher.close();
		}
	}
}
