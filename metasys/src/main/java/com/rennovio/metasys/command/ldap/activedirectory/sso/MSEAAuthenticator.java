package com.rennovio.metasys.command.ldap.activedirectory.sso;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The authenticator used while a single sign-on request is sent: the server asks for the
 * Windows credentials of the session (Negotiate); this client has none to give, so the request
 * goes on with the SSO token the request carries.
 */
public class MSEAAuthenticator extends Authenticator {

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return null;
	}
}
