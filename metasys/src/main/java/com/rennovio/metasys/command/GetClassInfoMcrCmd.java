package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.GetClassInfoDirectable;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Gets the class descriptions the GetClassInfoDirectable source asks for and hands them back to it.
 */
public class GetClassInfoMcrCmd extends AbstractCommand {

	private static final long serialVersionUID = 1L;
	private static final Logger cat = Logger.getLogger(GetClassInfoMcrCmd.class);

	GetClassInfoMcrCmd() {
	}

	@Override
	public void execute() throws CommandExecutionException {
		GetClassInfoDirectable source = (GetClassInfoDirectable) getSource();
		try {
			Properties remoteProps = new Properties();
			try (java.io.InputStream in = getClass().getResourceAsStream("GetClassInfoRmtCmd.properties")) {
				remoteProps.load(in);
			}
			GetClassInfoRmtCmd rmtCmd = new GetClassInfoRmtCmd(remoteProps);
			rmtCmd.setClassId(source.getClassId());
			rmtCmd.setClassVersion(source.getClassVersion());
			rmtCmd.setFilter(source.getFilter());
			try {
				rmtCmd.processCommand();
			} catch (CommandExecutionException e) {
				cat.error("remoteExecute Error:  " + e.getMessage());
			}
			source.setReturnValue(rmtCmd.getReturnValue());
		} catch (java.io.IOException e) {
			cat.error("Command Execution Error:  " + e.getMessage());
		}
	}
}
