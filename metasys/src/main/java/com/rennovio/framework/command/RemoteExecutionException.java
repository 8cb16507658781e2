package com.rennovio.framework.command;

import java.rmi.RemoteException;

/**
 * A remote command failed; thrown by the issueRequest methods of remote commands.
 */
public class RemoteExecutionException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public RemoteExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
