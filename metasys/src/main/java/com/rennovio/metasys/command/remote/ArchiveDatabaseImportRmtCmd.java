/*
 * Asks the server to import an archive, with an archive name, session id, action and password as
 * request values. execute dispatches the command and keeps both the raw reply element and a
 * DatabaseImportResult parsed from it. If an exception is thrown, result is replaced by a fresh
 * object whose status code is DEFAULT_ERROR_CODE, and the dispatcher is closed in every case.
 * getResult and getReturnValue expose the two fields after execute.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchiveDatabaseImportRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveDatabaseImportRmtCmd.class.getName());

	private Element returnValue;

	private DatabaseImportResult result;

	/**
	 * Status code reported when dispatch or parsing throws.
	 */
	private static final int DEFAULT_ERROR_CODE = 520;

	public ArchiveDatabaseImportRmtCmd(Properties props) {
		super(props);
	}

	public void setArchiveName(String archiveName) {
		put("archiveName", archiveName);
	}

	public void setSessionId(String sessionId) {
		put("sessionId", sessionId);
	}

	public void setAction(String action) {
		put("action", action);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	/**
	 * Dispatches the command and parses the returned element to a
	 * DatabaseImportResult object. If it fails, a new DatabaseImportResult
	 * object is created, with its status code set to DEFAULT_ERROR_CODE.
	 * 
	 * @see Dispatcher
	 * @see BusinessObjectFactory
	 */
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			Element response = dispatcher.dispatch(this);

			// A null reply is only logged and neither field changes, so on a fresh command both
			// getters return null. Only a thrown exception yields the default failure result.
			if (response == null) {
				logger.warn("Command failed? Response is null");
			} else {
				// The raw reply is stored before parsing, so it stays available through
				// getReturnValue even if parsing then throws.
				returnValue = response;
				result = (DatabaseImportResult) BusinessObjectFactory
						.createBusinessObject(DatabaseImportResult.class,
								response);
			}
		} catch (Exception e) {
			// Create default -Fail value
			result = new DatabaseImportResult();
			result.setStatusCode(DEFAULT_ERROR_CODE);
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	public DatabaseImportResult getResult() {
		return result;
	}

	public Element getReturnValue() {
		return returnValue;
	}
}
