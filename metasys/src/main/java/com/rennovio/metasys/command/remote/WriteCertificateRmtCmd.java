/*
 * Sends a certificate write request through the shared dispatcher and turns the text of the
 * reply's first child into an Integer status. Callers fill the request with the setters, call
 * execute, then read getStatus. The dispatcher is closed after each call, whether it succeeds or
 * throws.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class WriteCertificateRmtCmd extends AbstractRemoteCommand {

	private static final Logger logger = Logger
			.getLogger(WriteCertificateRmtCmd.class.getName());
	
	/**
	 * These are instance constants that name the request keys, and each setter stores its value
	 * under one of them.
	 */
	public final String paramCertificate = "certificate";
	public final String paramReference = "reference";
	public final String paramPrivateKey = "privateKey";

	public WriteCertificateRmtCmd() {
	}

	public WriteCertificateRmtCmd(Properties props) {
		super(props);
	}

	public void setCertificate(String certificate) {
		put(paramCertificate, certificate);
	}

	public void setReference(String reference) {
		put(paramReference, reference);
	}

	public void setPrivateKey(String privateKey) {
		// A null key is not stored, so any value put by an earlier call stays in the request.
		if (privateKey == null) {
			return;
		}
		put(paramPrivateKey, privateKey);
	}

	/**
	 * Stays null until a reply arrives, and a null reply leaves it unchanged.
	 */
	private Integer status = null;

	public Integer getStatus() {
		return status;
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
					// Non-numeric text throws NumberFormatException, which the catch logs and
					// rethrows, so status keeps its previous value.
					status = new Integer(val);
				} else {
					status = null;
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// The rethrown exception carries only the text of the original one.
			throw new CommandExecutionException(ex.toString());
		} finally {
			dispatcher.close();
		}
	}
}
