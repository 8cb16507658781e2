package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.DeleteArchiveDatabaseDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Delete Archive Database
 * 
 */
public class DeleteArchiveDatabaseMcrCmd extends AbstractCommand
{
	/** Logger for this class */
	private static final Logger cat = Logger
			.getLogger(DeleteArchiveDatabaseMcrCmd.class);

	/**
	 * Package level constructor
	 */
	DeleteArchiveDatabaseMcrCmd()
	{
	}

	/**
	 * Execute the command by running the remote delete command for the
	 * source's archive name.
	 * 
	 * @exception CommandExecutionException .
	 */
	public void execute() throws CommandExecutionException
	{
		try
		{
			// A source of any other type throws ClassCastException, which the outer catch only
			// logs.
			DeleteArchiveDatabaseDirectable source = (DeleteArchiveDatabaseDirectable) getSource();
			String archiveName = source.getArchiveName();
			Properties props = new Properties();

			// If the properties file is missing, load fails. That is logged, and the source is
			// never given a return value.
			InputStream in = this.getClass().getResourceAsStream(
					"DeleteArchiveDatabaseRmtCmd.properties");
			try
			{
				props.load(in);
			} finally
			{
				if (in != null)
				{
					in.close();
				}
			}

			DeleteArchiveDatabaseRmtCmd cmd = new DeleteArchiveDatabaseRmtCmd(
					props);

			/*
			 * set the command parameters
			 */
			cmd.setArchiveName(archiveName);

			try
			{
				// Process the remote command
				cmd.processCommand();
			} catch (Exception ex)
			{
				// A failed remote call is only logged. Execution continues, so the source still
				// receives a value.
				cat.error("remoteExecute Error:  " + ex.getMessage());
			}

			// Null when the call failed or the response carried no value.
			source.setReturnValue(cmd.getReturnValue());
		} catch (Exception e)
		{
			cat.error("Command Execution Error:  " + e.getMessage());
		}
	}

	/**
	 * To String method (for debugging)
	 * 
	 * @return a description of the command.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(100);

		sb.append(this.getClass().toString());

		return sb.toString();
	}

}
