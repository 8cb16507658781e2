/*
 * Sends an archive download request and keeps the text of the reply's first child as the payload.
 * returnValue stays 0 unless dispatch or reading the reply throws, and then it becomes
 * DEFAULT_ERROR_CODE. The dispatcher is closed on every path.
 */
package com.rennovio.metasys.command.sct.cloud.archive;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class DownloadArchiveDataRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(DownloadArchiveDataRmtCmd.class.getName());

	/**
	 * Callers treat 0 as success. A null reply logs a warning but leaves 0 and a null payload.
	 */
	private int returnValue = 0;

	private String payload;

	private static final int DEFAULT_ERROR_CODE = 1023;

	public DownloadArchiveDataRmtCmd(Properties props) {
		super(props);
	}

	public void setReference(String reference) {
		put("reference", reference);
	}

	public void setDatetime(String datetime) {
		put("exportDateTime", datetime);
	}

	public void setFull(Boolean full) {
		// full must not be null, because toString is called on it.
		put("full", full.toString());
	}

	public void execute() throws CommandExecutionException {

		Node retNode = null;
		Node valNode = null;
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

		try {
			retNode = dispatcher.dispatch(this);

			if (retNode == null) {
				logger.warn("Command failed? Response is null");
			} else {
				valNode = retNode.getFirstChild();
				if (valNode != null) {
					payload = valNode.getNodeValue();
				}
			}
		} catch (Exception ex) {
			// The exception is swallowed here, so execute never throws, and callers must check
			// getReturnValue.
			returnValue = DEFAULT_ERROR_CODE;
			logger.error(ex.getMessage(), ex);
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * @return the returnValue
	 */
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * @return the payload
	 */
	public String getPayload() {
		return payload;
	}
}
