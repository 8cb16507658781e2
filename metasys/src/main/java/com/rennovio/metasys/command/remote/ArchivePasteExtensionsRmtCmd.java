/*
 * Asks the server to paste extensions from an archive, given arrays of source and destination
 * names and the archive source. execute dispatches the command and parses the reply into a
 * PasteExtensionsArchiveResult. The dispatcher is closed in every case. Exceptions are logged and
 * not rethrown, so on a fresh command a null getResult signals failure.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.writepropertymultiple.PasteExtensionsArchiveResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchivePasteExtensionsRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchivePasteExtensionsRmtCmd.class);

	private PasteExtensionsArchiveResult result = null;

	ArchivePasteExtensionsRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);

			// The reply goes to the factory without a null check. Any exception raised here is
			// logged and leaves result as it was.
			result = (PasteExtensionsArchiveResult) BusinessObjectFactory
					.createBusinessObject(PasteExtensionsArchiveResult.class,
							returnValue);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * The array is stored under the key as it is, not joined into one string.
	 */
	public void setDestinations(String[] destinations) {
		put("destinations", destinations);
	}

	public void setSources(String[] sources) {
		put("sources", sources);
	}

	/**
	 * The archive goes under the key "archiveSource", not "archive".
	 */
	public void setArchive(String archive) {
		put("archiveSource", archive);
	}

	public PasteExtensionsArchiveResult getResult() {
		return result;
	}
}
