package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A call of a site service named by its method, with the service settings of a command
 * properties file, answering the element that the server sends.
 */
final class ServiceCall extends AbstractRemoteCommand {
	private static final long serialVersionUID = 1L;
	private Element result;

	ServiceCall(String propertiesFile, Class<?> base, String method) throws CommandExecutionException {
		super(properties(propertiesFile, base, method));
	}

	static Properties properties(String propertiesFile, Class<?> base, String method) throws CommandExecutionException {
		Properties p = new Properties();
		p.putAll(RemoteCommandUtil.getCommandProperties(propertiesFile, base));
		p.setProperty(METHOD, method);
		return p;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher d = DispatcherHome.getInstance().getDispatcher();
		try {
			result = d.dispatch(this);
		} finally {
			d.close();
		}
	}

	Element run() throws CommandExecutionException {
		processCommand();
		return result;
	}
}
