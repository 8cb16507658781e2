/*
 * Command that builds a GetViewListRemoteCmd from the properties file beside this class, copies
 * the source's reference and three view flags into it, runs it and hands its view list back. The
 * source must be a GetViewListDirectable.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.GetViewListDirectable;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Gets the views of the object the GetViewListDirectable source names and hands the list back to
 * it.
 */
public class GetViewListMcrCmd extends AbstractCommand {

	private static final long serialVersionUID = 1L;
	private static final Logger cat = Logger.getLogger(GetViewListMcrCmd.class);

	GetViewListMcrCmd() {
	}

	@Override
	public void execute() throws CommandExecutionException {
		GetViewListDirectable source = (GetViewListDirectable) getSource();
		try {
			Properties remoteProps = new Properties();
			try (java.io.InputStream in = getClass().getResourceAsStream("getviewlistrmtcmd.properties")) {
				remoteProps.load(in);
			}
			GetViewListRemoteCmd rmtCmd = new GetViewListRemoteCmd(remoteProps);
			rmtCmd.setReference(source.getReference());
			rmtCmd.setActiveViewsOnly(source.isActiveViewsOnly());
			rmtCmd.setReturnDefaultView(source.isReturnDefaultView());
			rmtCmd.setEditMode(source.isEditMode());
			try {
				// A remote failure is only logged, and the next line still hands the source
				// whatever getViewListData then holds.
				rmtCmd.processCommand();
			} catch (CommandExecutionException e) {
				cat.error("remoteExecute Error:  " + e.getMessage());
			}
			source.setReturnValue(rmtCmd.getViewListData());
		} catch (java.io.IOException e) {
			cat.error("Command Execution Error:  " + e.getMessage());
		}
	}
}
