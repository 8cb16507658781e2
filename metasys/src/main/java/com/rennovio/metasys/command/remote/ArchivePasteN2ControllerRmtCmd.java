/*
 * Asks the server to paste a controller from an archive, with source, destination, archive source,
 * an address range and an append flag as request values. Numeric and boolean setters convert their
 * values to strings before put. execute dispatches the command and parses the reply into a
 * PasteN2ControllerResult, and the dispatcher is closed in every case. Exceptions are logged, not
 * thrown, so on a fresh command getResult is null after a failure.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.writepropertymultiple.PasteN2ControllerResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchivePasteN2ControllerRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchivePasteObjectRmtCmd.class);

	private PasteN2ControllerResult result = null;

	/**
	 * Package-private: construction is limited to this package.
	 */
	ArchivePasteN2ControllerRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);

			// The reply is parsed without a null check; any exception leaves result unchanged.
			result = (PasteN2ControllerResult) BusinessObjectFactory
					.createBusinessObject(PasteN2ControllerResult.class,
							returnValue);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	public void setDestination(String destination) {
		put("destination", destination);
	}

	public void setSource(String source) {
		put("source", source);
	}

	public void setArchive(String archive) {
		put("archiveSource", archive);
	}

	/**
	 * Addresses are sent as decimal strings, for example 5 becomes "5". No check here keeps min
	 * below max.
	 */
	public void setMinAddress(int minAddress) {
		put("minAddress", Integer.toString(minAddress));
	}

	public void setMaxAddress(int maxAddress) {
		put("maxAddress", Integer.toString(maxAddress));
	}

	/**
	 * Sent as the text "true" or "false".
	 */
	public void setAppendAddress(boolean appendAddress) {
		put("appendAddress", Boolean.toString(appendAddress));
	}

	public PasteN2ControllerResult getResult() {
		return result;
	}
}
