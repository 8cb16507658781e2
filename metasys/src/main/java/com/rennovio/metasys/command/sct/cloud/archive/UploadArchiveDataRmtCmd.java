/*
 * Sends an archive upload request built from a reference, Base64 content and a full flag. It then
 * parses the text of the reply's first child into an Integer return value. Failures are logged and
 * never rethrown, and the dispatcher is closed on every path.
 */
package com.rennovio.metasys.command.sct.cloud.archive;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class UploadArchiveDataRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(UploadArchiveDataRmtCmd.class.getName());

	/**
	 * Stays null until a numeric reply arrives. A null reply or a swallowed exception leaves the
	 * previous value in place.
	 */
	private Integer returnValue = null;

	public UploadArchiveDataRmtCmd() {
	}

	public UploadArchiveDataRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		put("reference", reference);
	}

	public void setPayload(String payload) {
		put("base64", payload);
	}

	public void setFull(Boolean full) {
		// full must not be null, because toString is called on it.
		put("full", full.toString());
	}

	public void execute() throws CommandExecutionException {

		Node retNode = null;
		Node valNode = null;
		String val = null;
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			retNode = dispatcher.dispatch(this);

			if (retNode == null) {
				logger.warn("Command failed? Response is null");
			} else {
				valNode = retNode.getFirstChild();
				if (valNode != null) {
					val = valNode.getNodeValue();
				}

				if (val != null) {
					// Non-numeric text throws NumberFormatException here. The catch logs it
					// without rethrowing, so the caller sees only the unchanged value.
					returnValue = new Integer(val);
				} else {
					returnValue = null;
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * @return the returnValue
	 */
	public Integer getReturnValue() {
		return returnValue;
	}
}
