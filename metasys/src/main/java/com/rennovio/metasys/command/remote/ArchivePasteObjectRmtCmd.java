/*
 * Asks the server to paste an object from an archive, given a source, a destination and the
 * archive source. execute dispatches the command, parses the reply into a PasteArchiveResult and
 * closes the dispatcher in every case. Failures are logged and swallowed, so on a fresh command a
 * null getResult means the paste could not be read back.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.writepropertymultiple.PasteArchiveResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchivePasteObjectRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchivePasteObjectRmtCmd.class);

	private PasteArchiveResult result = null;

	/**
	 * Package-private: only code in this package can create the command.
	 */
	ArchivePasteObjectRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);

			// No null check on the reply; exceptions from parsing are logged and result keeps its
			// prior value.
			result = (PasteArchiveResult) BusinessObjectFactory
					.createBusinessObject(PasteArchiveResult.class, returnValue);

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

	/**
	 * The archive is stored under "archiveSource".
	 */
	public void setArchive(String archive) {
		put("archiveSource", archive);
	}

	public PasteArchiveResult getResult() {
		return result;
	}
}
