/*
 * Logs a user in by digesting the plain-text password locally with CryptoHome and sending only the
 * digest. setUserName and setPassword must be called before execute. The user name and digest
 * travel as a PrincipleCredentials under the "encryptedData" key, and the dispatched result is
 * stored as the session token in MetasysProperties. A digest failure raises
 * CommandExecutionException before any dispatcher is obtained.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.security.PrincipleCredentials;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.MetasysProperties;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This {@link AbstractRemoteCommand} hashes the password before
 * making the call to the remote server.
 */
public class PlainTextLoginRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger.getLogger(PlainTextLoginRmtCmd.class.getName());
	/**
	 * The user name and plain-text password are held only in these fields until execute digests
	 * the password; neither is put into the command's details directly.
	 */
	private String userName;
	private String password;

	PlainTextLoginRmtCmd() {
		super();
	}

	public PlainTextLoginRmtCmd(Properties details) {
		super(details);
	}

	@Override
	public void execute() throws CommandExecutionException {
		if (logger.isDebugEnabled()) {
			logger.debug("Authenticating user: " + userName);
		}
		Dispatcher dispatcher = null;
		String encryptedPassword = null;
		try {
			encryptedPassword = CryptoHome.digestAndEncode(password);
		} catch (Exception e) {
			logger.error("Failed to digest password.", e);
			// The cause is logged but not chained into the thrown exception, so callers only see
			// the message.
			throw new CommandExecutionException("Failed to hash password.");
		} 

		dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			PrincipleCredentials principleCredentials = new PrincipleCredentials();
			principleCredentials.setUserName(userName);
			principleCredentials.setPassword(encryptedPassword);

			// The credentials must be put before dispatch, since dispatch sends the command's
			// current details.
			put("encryptedData", principleCredentials);

			Element result = dispatcher.dispatch(this);

			// The session token response is expected to be fully qualified, i.e. no default namespacing.
			dispatcher.setUseDefaultNamespace(true);

			// Whatever element the server returned is stored as the session token; the dispatcher
			// is closed afterwards by the finally block.
			MetasysProperties.setSessionToken(result);
		} finally {
			if (null != dispatcher) {
				dispatcher.close();
			}
		}

	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
