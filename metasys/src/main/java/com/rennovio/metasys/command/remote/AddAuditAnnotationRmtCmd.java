/*
 * Sends an add-annotation request as a remote command and turns the reply into an
 * AuditMessageList. Callers fill the request with setReference, setAuditMsgList and setText, and
 * each setter stores a keyed value through put. They then call execute, which hands the whole
 * command to the shared Dispatcher, parses the reply and closes the dispatcher whether parsing
 * worked or not. The parsed list is kept in messageList and read back with getAuditMsgList, which
 * returns null on a fresh command until execute succeeds.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.audit.AuditMessageList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddAuditAnnotationRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(AddAuditAnnotationRmtCmd.class);
	private AuditMessageList messageList;

	public AddAuditAnnotationRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		// A null reference stores nothing, so any value put earlier under "reference" stays in the
		// request.
		if (reference == null)
			return;
		put("reference", reference);
	}

	public void setAuditMsgList(AuditMessageList auditList) {
		// Unlike the other setters, null still writes the key, as an empty string, so the request
		// always carries an "auditList" entry.
		if (auditList == null) {
			put("auditList", "");
			return;
		}
		// The list goes into the request as a DOM element marshalled in the fixed namespace given
		// here, not as the object itself.
		Element xml = auditList
				.marshalBusinessObject("http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit");
		put("auditList", xml);
	}

	public void setText(String text) {
		if (text == null)
			return;
		put("text", text);
	}

	public AuditMessageList getAuditMsgList() {
		return messageList;
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element returnValue;
		try {
			returnValue = dispatcher.dispatch(this);
			// Takes the first "audit_msg_list" element found anywhere under the response. Any
			// failure here is logged and reported to the caller as a CommandExecutionException.
			Node node_1stLevel = returnValue.getElementsByTagName("audit_msg_list").item(0);
			Element messageListElement = (Element) node_1stLevel;
			messageList = (AuditMessageList) BusinessObjectFactory
					.createBusinessObject(AuditMessageList.class, messageListElement);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Command exceptions pass through unchanged; anything else, such as a failed cast or
			// parse, is rewrapped carrying only its message.
			if (e instanceof CommandExecutionException)
				throw (CommandExecutionException) e;
			throw new CommandExecutionException(e.getMessage());
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Sample entry point: it calls AuditTrailsWS.addAnnotation with the reference "site:demo", an
	 * empty list and the text "wow", then logs either the result or the error.
	 */
	public static void main(java.lang.String[] args) {
		try {
			AuditMessageList l = AuditTrailsWS.addAnnotation("site:demo",
					new AuditMessageList(), "wow");
			logger.debug("out: " + l);
		} catch (Exception e) {
			logger.error("test error", e);
		}
	}
}
