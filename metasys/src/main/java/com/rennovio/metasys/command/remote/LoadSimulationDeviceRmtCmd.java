/*
 * Remote command that sends an item reference through the shared dispatcher and reads back an
 * integer from the text of the response's first child node. Callers set the reference, run the
 * command, then read getResult, while dispatch, parsing and closing all happen inside execute.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Remote command to load a simulation device for a reference.
 */
public class LoadSimulationDeviceRmtCmd extends AbstractRemoteCommand {
	private static final Logger logger = Logger
			.getLogger(LoadSimulationDeviceRmtCmd.class);
	private Integer returnValue = null;

	/**
	 * Constructor
	 * @param p_bag
	 */
	public LoadSimulationDeviceRmtCmd(Properties p_bag) {
		super(p_bag);
	}

	@Override
	public void execute() throws CommandExecutionException {

		// get the dispatcher instance
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			// dispatch command
			Element dispatchXML = null;
			dispatchXML = dispatcher.dispatch(this);
			if (dispatchXML == null) {
				logger.warn("Command failed? Response is null");
			} else {
				Node elementValue = dispatchXML.getFirstChild();
				String deviceName = null;
				if (elementValue != null) {
					deviceName = elementValue.getNodeValue();
				}

				if (deviceName != null) {
					// The text is parsed as a decimal integer; a non-numeric value throws
					// NumberFormatException, which the catch below logs, leaving returnValue as it
					// was before.
					returnValue = new Integer(deviceName);
				} else {
					returnValue = null;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Closing in finally releases the dispatcher whether dispatch succeeded, returned null
			// or threw.
			dispatcher.close();
		}
	}

	public void setReference(String p_value) {
		put("reference", p_value);
	}

	/**
	 * @return Integer
	 */
	public Integer getResult() {
		return returnValue;
	}

}
