/*
 * Remote command that sends a user name, given through setDetails, and keeps the text of the reply
 * as the locale.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Gets the language (such as en_US) a user has chosen.
 */
public class UserLocaleRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private String locale;

	public UserLocaleRmtCmd(Properties props) {
		super(props);
	}

	public void setDetails(String userName) {
		put("userName", userName);
	}

	public String getLocale() {
		return locale;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			// The reply's whole text is trimmed, so a reply holding " en_US " gives "en_US"; no
			// reply leaves locale null.
			locale = result == null ? null : result.getTextContent().trim();
		} finally {
			dispatcher.close();
		}
	}
}
