/*
 * Fetches the server's list of network interfaces. execute dispatches the command with no request
 * values set here. It takes the first "networkInterfaces" element anywhere in the reply and builds
 * a NetworkInterfaceList from it, and the dispatcher is closed in every case. Failures are logged,
 * not thrown, so on a fresh command a null getResult means the reply was null or the call failed.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getNetworkInterfaces.NetworkInterfaceList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchiveGetNetworkInterfacesRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveGetNetworkInterfacesRmtCmd.class);

	private NetworkInterfaceList result = null;

	/**
	 * Package-private, so the command can only be constructed from within this package.
	 */
	ArchiveGetNetworkInterfacesRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);
			if (returnValue == null) {
				logger.warn("Command failed? Response is null");
			} else {
				// If no such element exists, item(0) yields null and that null is passed on to the
				// factory.
				Element tempResult = (Element) returnValue
						.getElementsByTagName("networkInterfaces").item(0);
				result = (NetworkInterfaceList) BusinessObjectFactory
						.createBusinessObject(NetworkInterfaceList.class,
								tempResult, true);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}
	
	public NetworkInterfaceList getResult()
	{
		return result;
	}
}
