/*
 * Sends a prepared login request to the server and stores the returned element as the session
 * token. Callers set the encrypted credentials or plain data as named parameters, and then execute
 * dispatches the command. The dispatcher is closed whenever it was obtained, and a failed dispatch
 * propagates its exception.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.MetasysProperties;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class AuthenticateUserRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(AuthenticateUserRmtCmd.class.getName());

	private boolean isSuccessfull = false;

	AuthenticateUserRmtCmd() {
		super();
	}

	public AuthenticateUserRmtCmd(Properties properties) {
		// Builds the basic stuff from the properties file
		super(properties);
	}

	private boolean isSuccessfull() {
		return isSuccessfull;
	}

	public void execute() throws CommandExecutionException {
		if (logger.isDebugEnabled()) {
			logger.debug("Authenticating user: ");
		}

		// The flag is reset first, so a dispatch that throws leaves it false.
		isSuccessfull = false;
		Dispatcher dispatcher = null;
		try {
			dispatcher = DispatcherHome.getInstance().getDispatcher();
			Element ele = dispatcher.dispatch(this);
			dispatcher.setUseDefaultNamespace(true);
			logger.debug("Got Login Response!");
			MetasysProperties.setSessionToken(ele);
			isSuccessfull = true;
		}finally{
			if (null != dispatcher) {
				dispatcher.close();
			}
		}
	}

	/**
	 * Stored under the "encryptedData" parameter; setDataElement below uses "data".
	 */
	public void setEncryptedDataElement(Object encryptedDataElement) {
		put("encryptedData", encryptedDataElement);
	}

	public void setDataElement(Object dataElement) {
		put("data", dataElement);
	}
}
