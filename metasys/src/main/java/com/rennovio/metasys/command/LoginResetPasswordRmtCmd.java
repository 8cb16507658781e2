/*
 * Sends one remote command that logs a user in and replaces their password in the same call.
 * Callers set the user name, current password and new password as entries on the command, and
 * execute hands the command to the dispatcher. Each setter reads
 * AuthenticateUserMcrCmd.isSecureConnection when it is called, so that flag has to be set before
 * the setters run.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.security.CryptoHome;

import java.util.Properties;

/**
 * Logs in a user while replacing the password with a new one.
 */
public class LoginResetPasswordRmtCmd extends AbstractRemoteCommand {

	LoginResetPasswordRmtCmd() {
		super();
	}

	public LoginResetPasswordRmtCmd(Properties p) {
		super(p);
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			dispatcher.dispatch(this);
		} finally {
			// The dispatcher is closed in the finally block whether dispatch returns or throws.
			if (null != dispatcher) {
				dispatcher.close();
			}
		}
	}
	
	public void setNewPassword(String newPassword) {
		if (AuthenticateUserMcrCmd.isSecureConnection) {
			put("newPassword", newPassword);
		} else {
			// When the flag is false, the stored entry is the output of
			// CryptoHome.encryptAndEncode instead of the plain text. The same rule applies to the
			// password and the user name.
			put("newPassword", CryptoHome.encryptAndEncode(newPassword));
		}
	}
	
	public void setPassword(String password) {
		if (AuthenticateUserMcrCmd.isSecureConnection) {
			put("password", password);
		} else {
			put("password", CryptoHome.encryptAndEncode(password));
		}
	
	}
	
	public void setUserName(String userName) {
		if (AuthenticateUserMcrCmd.isSecureConnection) {
			put("userName", userName);
		} else {
			put("userName", CryptoHome.encryptAndEncode(userName));
		}
	}
}
