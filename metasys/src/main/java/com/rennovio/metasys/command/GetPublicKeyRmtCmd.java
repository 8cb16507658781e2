/*
 * Remote command whose execute reads three values from the server's reply: whether a key is
 * needed, and the modulus and exponent strings, each looked up by the private text helper.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Asks the server whether logins must be encrypted and, if so, for its RSA public key (modulus
 * and public exponent, Base64).
 */
public class GetPublicKeyRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * FALSE until execute runs; afterwards only a value equal to "true" ignoring case gives TRUE,
	 * so a missing value reads as FALSE.
	 */
	private Boolean keyNeeded = Boolean.FALSE;
	private String modString;
	private String expString;

	public GetPublicKeyRmtCmd(Properties props) {
		super(props);
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			keyNeeded = Boolean.valueOf("true".equalsIgnoreCase(text(result, "keyNeeded")));
			modString = text(result, "modulus");
			expString = text(result, "publicExponent");
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Returns an existing attribute untrimmed, else the trimmed text of the first descendant with
	 * that local name in any namespace, else null; a null reply gives null.
	 */
	private static String text(Element e, String name) {
		if (e == null) {
			return null;
		}
		if (e.hasAttribute(name)) {
			return e.getAttribute(name);
		}
		Node n = e.getElementsByTagNameNS("*", name).item(0);
		return n == null ? null : n.getTextContent().trim();
	}

	public Boolean getKeyNeeded() {
		return keyNeeded;
	}

	public String getModString() {
		return modString;
	}

	public String getExpString() {
		return expString;
	}
}
