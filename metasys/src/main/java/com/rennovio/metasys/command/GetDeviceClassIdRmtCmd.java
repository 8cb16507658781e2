/*
 * Dispatches this command and reads the whole text of the answer as one integer. Both getters
 * return that same field. The dispatcher is closed whether the parse succeeds or not.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Asks the server for a number about the device it runs on (class id or licence status).
 */
public class GetDeviceClassIdRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * -1 means nothing has been read. A failed execute never assigns, so it keeps any earlier
	 * value.
	 */
	private int value = -1;

	public GetDeviceClassIdRmtCmd(Properties properties) {
		super(properties);
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			try {
				value = Integer.parseInt(result.getTextContent().trim());
			} catch (RuntimeException e) {
				throw new CommandExecutionException("No number in the answer of " + getMethodName());
			}
		} finally {
			dispatcher.close();
		}
	}

	public int getDeviceClassId() {
		return value;
	}

	public int getDeviceLicenseStatus() {
		return value;
	}
}
