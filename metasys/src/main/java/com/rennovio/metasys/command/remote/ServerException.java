package com.rennovio.metasys.command.remote;

import java.rmi.RemoteException;

/**
 * The server refused a request with a status code.
 */
public class ServerException extends RemoteException {

	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public ServerException(int statusCode) {
		super("The server answered status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
