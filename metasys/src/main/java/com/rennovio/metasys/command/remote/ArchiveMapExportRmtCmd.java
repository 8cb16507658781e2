/*
 * Asks the server to export maps for a set of references and reads back a status code and the
 * export path. execute dispatches the command and parses the reply into a MapExportResult, and the
 * dispatcher is closed in every case. A null reply, an unparsable reply or any exception replaces
 * the result with a fresh one carrying DEFAULT_ERROR_CODE. That way result is never null once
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

public class ArchiveMapExportRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveMapExportRmtCmd.class.getName());

	private MapExportResult result;

	/**
	 * Status code used for any failure in execute; the exception itself is only logged.
	 */
	private static final int DEFAULT_ERROR_CODE = 1023;

	public ArchiveMapExportRmtCmd(Properties props) {
		super(props);
	}

	/**
	 * All references are sent together as one string value under "references".
	 */
	public void setReferences(String references) {
		put("references", references);
	}
	
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			Element returnValue = dispatcher.dispatch(this);
			if (returnValue == null)
				throw new Exception("Server response is NULL.");

			result = (MapExportResult) BusinessObjectFactory
					.createBusinessObject(MapExportResult.class, returnValue);

			if (result == null) {
				System.out.println("Dang");
				throw new Exception(
						"Server response is not null, but it could not be parsed to business object");
			}

		} catch (Exception e) {
			// Create default -Fail value
			result = new MapExportResult();
			result.setStatusCode(DEFAULT_ERROR_CODE);
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Call only after execute; before that, result is null.
	 */
	public Integer getStatusCode() {
		return result.getStatusCode();
	}

	/**
	 * The export path is read from the result's note field.
	 */
	public String getMapExportPath() {
		return result.getNote();
	}


}
