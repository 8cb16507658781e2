/*
 * Sends an add-annotation request for events as a remote command and parses the reply into an
 * EventList. setReference, setEventList and setText store the request values through put. execute
 * dispatches the command, reads the list from a fixed position in the reply and closes the
 * dispatcher in every case. getEventList returns the parsed list, or null until execute succeeds.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddEventAnnotationRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(AddEventAnnotationRmtCmd.class);
	private EventList messageList;

	public AddEventAnnotationRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		if (reference == null)
			return;
		put("reference", reference);
	}

	public void setEventList(EventList eventList) {
		// Null still writes the key, as an empty string, so "eventList" is always present once
		// this setter has been called.
		if (eventList == null) {
			put("eventList", "");
			return;
		}
		Element xml = eventList
				.marshalBusinessObject("http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit");
		put("eventList", xml);
	}

	public void setText(String text) {
		if (text == null)
			return;
		put("text", text);
	}

	public EventList getEventList() {
		return messageList;
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);
			// The list is expected two levels down, as the first child of the reply's first child.
			// For a reply shaped reply > wrapper > list, the list element is taken. A missing
			// child gives a NullPointerException and a text node fails the cast, and both reach
			// the caller as CommandExecutionException.
			Node node_1stLevel = returnValue.getFirstChild();
			Element messageListElement = (Element) node_1stLevel
					.getFirstChild();
			messageList = (EventList) BusinessObjectFactory
					.createBusinessObject(EventList.class, messageListElement);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Command exceptions are rethrown as they are; any other exception is wrapped with its
			// message only.
			if (e instanceof CommandExecutionException)
				throw (CommandExecutionException) e;
			throw new CommandExecutionException(e.getMessage());
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Sample entry point: it calls EventRepositoryUserInterfaceWS.addAnnotation with "site:demo",
	 * an empty list and "wow", then logs the result or the error.
	 */
	public static void main(java.lang.String[] args) {
		try {
			EventList l = EventRepositoryUserInterfaceWS
					.addAnnotation("site:demo", new EventList(), "wow");

			logger.debug("out: " + l);
		} catch (Exception e) {
			logger.error("test error", e);
		}
	}
}
