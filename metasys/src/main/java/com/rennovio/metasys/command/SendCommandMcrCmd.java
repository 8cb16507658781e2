package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.SendCommandDirectable;

import org.apache.log4j.Logger;

/**
 * Sends the command of the SendCommandDirectable source to the object it names and hands the
 * server's answer back to it.
 */
public class SendCommandMcrCmd extends AbstractCommand {

	private static final long serialVersionUID = 1L;
	private static final Logger cat = Logger.getLogger(SendCommandMcrCmd.class);

	SendCommandMcrCmd() {
	}

	@Override
	public void execute() throws CommandExecutionException {
		SendCommandDirectable source = (SendCommandDirectable) getSource();
		try {
			source.setReturnValue(ItemMonitoringAndCommandingWS.sendCommand(source.getReference(), source.getCommand(), true));
		} catch (CommandExecutionException e) {
			cat.error("remoteExecute Error:  " + e.getMessage());
			source.setReturnValue(null);
		}
	}
}
