package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import java.util.Properties;

/**
 * The archive service as an object: database import and spreadsheet reading, each in steps named
 * by an action (for example getArchiveLocation, then importArchive).
 */
public class ArchiveWSImpl {

	private static Properties properties(String method) throws CommandExecutionException {
		Properties p = new Properties();
		p.putAll(RemoteCommandUtil.getCommandProperties("ArchiveWS.properties", ArchiveWSImpl.class));
		p.setProperty(AbstractRemoteCommand.METHOD, method);
		return p;
	}

	public DatabaseImportResult DatabaseImport(String archiveName, String sessionId, String action) throws CommandExecutionException {
		return DatabaseImport(archiveName, sessionId, action, null);
	}

	/**
	 * @param password the password of an encrypted dump, or null
	 */
	public DatabaseImportResult DatabaseImport(String archiveName, String sessionId, String action, String password)
			throws CommandExecutionException {
		ArchiveDatabaseImportRmtCmd cmd = new ArchiveDatabaseImportRmtCmd(properties("DatabaseImport"));
		cmd.setArchiveName(archiveName);
		cmd.setSessionId(sessionId);
		cmd.setAction(action);
		if (password != null) {
			cmd.setPassword(password);
		}
		cmd.processCommand();
		return cmd.getResult();
	}

	public ReadExcelResult ReadExcel(String fileName, String sessionId, String action) throws CommandExecutionException {
		ReadExcelRmtCmd cmd = new ReadExcelRmtCmd(properties("ReadExcel"));
		cmd.setFileName(fileName);
		cmd.setSessionId(sessionId);
		cmd.setAction(action);
		cmd.processCommand();
		return cmd.getResult();
	}
}
