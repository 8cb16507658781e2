/*
 * Fetches the product class id and version list from the server. execute dispatches the command
 * and builds a ClassidProductVersionList from the first "productclassidversion" element found
 * anywhere in the reply. The dispatcher is closed in every case. A null reply is only logged and
 * exceptions are logged, not thrown, so on a fresh command getResult returns null after any
 * failure.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getClassidProductVersion.ClassidProductVersionList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ArchiveGetProductClassidVersionRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveGetProductClassidVersionRmtCmd.class);

	private ClassidProductVersionList result = null;

	/**
	 * Package-private: callers must be in this package.
	 */
	ArchiveGetProductClassidVersionRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);
			if (returnValue == null) {
				logger.warn("Command failed? Response is null");
			} else {
				// The lookup searches the whole reply tree, not only direct children, and the
				// first match in document order wins.
				Element tempResult = (Element) returnValue
						.getElementsByTagName("productclassidversion").item(0);
				result = (ClassidProductVersionList) BusinessObjectFactory
						.createBusinessObject(ClassidProductVersionList.class,
								tempResult);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	public ClassidProductVersionList getResult() {
		return result;
	}
}
