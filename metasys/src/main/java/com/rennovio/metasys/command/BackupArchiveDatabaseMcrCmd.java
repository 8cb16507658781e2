/*
 * Runs an archive database backup for a UI source. It reads the archive name and backup path from
 * the source, builds the remote backup command from its properties resource, runs it, and hands
 * the numeric result back to the source.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.BackupArchiveDatabaseDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * McrCmd for backing up the database to the archive.
 * 
 */
public class BackupArchiveDatabaseMcrCmd extends AbstractCommand {
	
	private static final Logger cat = Logger.getLogger( BackupArchiveDatabaseMcrCmd.class );

	/**
	 * Constructor for BackupArchiveDatabaseMcrCmd.
	 */
	BackupArchiveDatabaseMcrCmd() {
		super();
	}

	/**
	 * Command execution.
	 * @see com.rennovio.framework.command.Command#execute()
	 */
	public void execute() throws CommandExecutionException {
		 try {
		 	
		 	// The source must implement BackupArchiveDatabaseDirectable; otherwise the cast throws
		 	// and the outer handler only logs it.
		 	BackupArchiveDatabaseDirectable source = (BackupArchiveDatabaseDirectable) getSource();
		 	
		 	String projectName = source.getArchiveName();
		 	String backupPath  = source.getBackupFilePath();
		 	Properties props = new Properties();
		 	// The resource is looked up relative to this class's package. If it is missing, load
		 	// throws, so the remote command is never built and no return value is set.
		 	InputStream in = this.getClass().getResourceAsStream("BackupArchiveDatabaseRmtCmd.properties");
		 	try {
		 		props.load(in);
		 	} finally {
		 		if (in != null) {
		 			in.close();
		 		}
		 	}
			BackupArchiveDatabaseRmtCmd cmd = new BackupArchiveDatabaseRmtCmd(props);
			cmd.setArchiveName(projectName);
			cmd.setBackupFilePath(backupPath);
			try {
				// A remote failure is only logged. The source still receives the return value,
				// which is null when no code was parsed.
				cmd.processCommand();
			} catch (Exception e) {
				cat.error("remoteExecute Error:  " + e.getMessage());
			}
			source.setReturnValue(cmd.getReturnValue());			
		 } catch (Exception e) {
			cat.error("Command Execution Error:  " + e.getMessage());
		 }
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
