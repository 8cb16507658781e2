/*
 * Remote command that asks the server to back up the archive database and parses the numeric code
 * it returns. The archive name goes into the global MetasysProperties rather than into the
 * command's parameters, while the backup path is sent as the BackupPath parameter. execute stores
 * the value of the reply's first child node as an Integer for getReturnValue.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.MetasysProperties;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Command to backup the database to the archive
 * 
 */
public class BackupArchiveDatabaseRmtCmd extends AbstractRemoteCommand {
	
	/** Class logger. */
	private static final Logger logger = Logger.getLogger(BackupArchiveDatabaseRmtCmd.class.getName()); 

	/** Return value based on Executable return */
	private Integer returnValue = null;

	/**
	 * Default constructor
	 */
	public BackupArchiveDatabaseRmtCmd() {
	}

	public BackupArchiveDatabaseRmtCmd(Properties properties) {
		super(properties);
	}
	
	/**
	 * Runs a backup on its own with basic console logging, using only the values in the properties
	 * resource; errors are logged.
	 */
	public static final void main(String [ ] args) {
		// Initializes log4j
		BasicConfigurator.configure();
		
		try {
			Properties props = new Properties();
			props.load(new BackupArchiveDatabaseRmtCmd() .getClass().getResourceAsStream("BackupArchiveDatabaseRmtCmd.properties"));
			BackupArchiveDatabaseRmtCmd cmd = new BackupArchiveDatabaseRmtCmd(props);
			cmd.processCommand();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
			
	}

	public void setArchiveName(String archiveName)
	{
		// A null name leaves the current global archive name unchanged.
		if (archiveName != null) {
			MetasysProperties.getArchiveName();
			MetasysProperties.setArchiveName(archiveName);
		}
	}
	
	public void setBackupFilePath(String backupFilePath)
	{
		put ("BackupPath", backupFilePath);
		
	}

	/**
	 * Executes the command 
	 * @throws CommandExecutionException
	 */
	public void execute() throws CommandExecutionException {
		// The dispatcher is obtained outside the try, so a failure to get one propagates to the
		// caller.
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Node element = dispatcher.dispatch(this);
			if (element == null) {
				logger.warn ("Command failed? Response is null");
			} else {
				// Example: a reply whose first child is the text "0" gives 0; a reply with no
				// child, or whose first child has a null value, gives null.
				Node child = element.getFirstChild();
				String value = null;
				if (child != null) {
					value = child.getNodeValue();
				}
				if (value != null) {
					// A non-numeric value throws NumberFormatException. The catch below logs it
					// and leaves returnValue as it was.
					returnValue = new Integer(value);
				} else {
					returnValue = null;
				}
			}
		} catch (Exception e) {
			// Exceptions, including dispatch failures, are logged, not thrown.
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}	
	

	/**
	 * Null means no code was received.
	 */
	public Integer getReturnValue() {
		return returnValue;
	}
	
	/**
	 * toString method: creates a String representation of the object
	 * @return the String representation
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(this.getClass().toString());
		return sb.toString();
	}
}
