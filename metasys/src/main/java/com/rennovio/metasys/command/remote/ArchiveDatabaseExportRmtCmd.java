/*
 * Asks the server to export a database into a named archive and reads back a status code and the
 * archive path. setArchiveName and setPassword store the request values. execute dispatches the
 * command, parses the reply into a DatabaseExportResult and closes the dispatcher in every case.
 * execute always leaves result non-null: a null reply, an unparsable reply or any exception
 * replaces it with a fresh result carrying DEFAULT_ERROR_CODE, so the getters can be called once
 * execute has run.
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

public class ArchiveDatabaseExportRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveDatabaseExportRmtCmd.class.getName());

	private DatabaseExportResult result;

	/**
	 * Status code placed in the result when dispatch or parsing fails. No exception reaches the
	 * caller in that case, so callers must check this code.
	 */
	private static final int DEFAULT_ERROR_CODE = 1023;

	public ArchiveDatabaseExportRmtCmd(Properties props) {
		super(props);
	}

	public void setArchiveName(String archiveName) {
		put("archive", archiveName);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	/**
	 * Dispatches the command and parses the returned element to a
	 * DatabaseExportResult object. If it fails, a new DatabaseExportResult
	 * object is created, with its status code set to DEFAULT_ERROR_CODE.
	 * 
	 * @see Dispatcher
	 * @see BusinessObjectFactory
	 */
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			Element returnValue = dispatcher.dispatch(this);
			if (returnValue == null)
				throw new Exception("Server response is NULL.");

			result = (DatabaseExportResult) BusinessObjectFactory
					.createBusinessObject(DatabaseExportResult.class,
							returnValue);

			if (result == null)
				throw new Exception(
						"Server response is not null, but it could not be parsed to business object");

		} catch (Exception e) {
			// Create default -Fail value
			result = new DatabaseExportResult();
			result.setStatusCode(DEFAULT_ERROR_CODE);
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Requires execute to have run first; before that, result is null.
	 */
	public Integer getStatusCode() {
		return result.getStatusCode();
	}

	/**
	 * The archive path is carried in the result's note field.
	 */
	public String getArchivePath() {
		return result.getNote();
	}

}
