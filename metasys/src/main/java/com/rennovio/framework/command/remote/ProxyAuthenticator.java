package com.rennovio.framework.command.remote;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers a proxy's request for credentials with the user name and password given.
 */
public class ProxyAuthenticator extends Authenticator {

	private final String userName;
	private final String password;

	public ProxyAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() == RequestorType.PROXY) {
			return new PasswordAuthentication(userName, password.toCharArray());
		}
		return null;
	}
}
