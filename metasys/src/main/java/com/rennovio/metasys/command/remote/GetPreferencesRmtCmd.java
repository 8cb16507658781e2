/*
 * Sends a preference type and a list of user IDs as call parameters, and keeps the preferencesList
 * element of the answer as a PreferencesList. Set the parameters before processCommand.
 * getReturnValue stays null until execute has run.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.preferences.PreferencesList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Reads preferences from the server (getpreferences).
 */
class GetPreferencesRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private PreferencesList returnValue;

	GetPreferencesRmtCmd(Properties props) {
		super(props);
	}

	/**
	 * @param type which preferences (system, defaults...)
	 */
	void setType(int type) {
		// The type goes out as decimal text, so 3 is sent as "3".
		put("type", String.valueOf(type));
	}

	/**
	 * @param userIdList the users, comma separated
	 */
	void setUserIdList(String userIdList) {
		put("userIdList", userIdList);
	}

	PreferencesList getReturnValue() {
		return returnValue;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element r = dispatcher.dispatch(this);
			// A null answer leaves e null. getElementsByTagName searches all descendants, so the
			// first preferencesList at any depth is used.
			Element e = r == null ? null : (Element) r.getElementsByTagName("preferencesList").item(0);
			returnValue = (PreferencesList) BusinessObjectFactory.createBusinessObject(PreferencesList.class, e);
		} finally {
			// Closing in finally releases the dispatcher even when dispatch or parsing throws.
			dispatcher.close();
		}
	}
}
