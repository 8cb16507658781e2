/*
 * Tells the server which network interface to use, sending the chosen id under the key "id".
 * execute dispatches the command and keeps no result. A null reply or any exception is only
 * logged, and the dispatcher is closed in every case, so callers get no signal of failure.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchiveSetSelectedNetworkInterfaceRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveSetSelectedNetworkInterfaceRmtCmd.class);

	/**
	 * Package-private, so it is constructed only from within this package.
	 */
	ArchiveSetSelectedNetworkInterfaceRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);

			// The reply content is never read; only a null reply is treated as a sign of failure.
			if(returnValue == null)
			{
				logger.warn("Command failed? Response is null");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	public void setInterfaceId(String newId) {
		put("id", newId);
	}
}
