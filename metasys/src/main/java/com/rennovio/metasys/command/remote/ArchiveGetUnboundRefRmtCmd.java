/*
 * Sends a reference and a property number to the server and collects the "ref" attribute of each
 * element in the reply. execute keeps the reply's direct child nodes and closes the dispatcher in
 * every case. Any failure is logged and rethrown as a CommandExecutionException that keeps the
 * cause. getResult reads the stored node list, so it must only be called after execute has
 * succeeded.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArchiveGetUnboundRefRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(ArchiveGetUnboundRefRmtCmd.class);

	private NodeList nodeList;

	public ArchiveGetUnboundRefRmtCmd(Properties props) {
		super(props);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);
			nodeList = returnValue.getChildNodes();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CommandExecutionException(e.getMessage(), e);
		} finally {
			dispatcher.close();
		}
	}

	public void setReference(String value) {
		put("reference", value);
	}

	/**
	 * The int is sent in decimal text form, for example 42 becomes "42".
	 */
	public void setProperty(int value) {
		put("property", String.valueOf(value));
	}

	public String getResult() {
		String result = new String();
		// Each child is cast to Element, so the reply's children must all be elements. Two
		// children with ref "a" and "b" give "a\nb\n", every entry ends with a newline, and an
		// empty reply gives "". A missing attribute adds an empty line.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element refElement = (Element) nodeList.item(i);
			result = result + refElement.getAttribute("ref");
			result = result + "\n";
		}
		return result;
	}
}
