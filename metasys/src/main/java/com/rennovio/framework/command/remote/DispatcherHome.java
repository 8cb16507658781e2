package com.rennovio.framework.command.remote;

import java.util.Hashtable;

/**
 * Hands out dispatchers and keeps the SOAP headers (session token, archive) that every call
 * carries.
 */
public class DispatcherHome {

	private static final DispatcherHome instance = new DispatcherHome();
	private Hashtable<String, Object> soapHeaders = new Hashtable<String, Object>();

	private DispatcherHome() {
	}

	public static DispatcherHome getInstance() {
		return instance;
	}

	public Dispatcher getDispatcher() {
		return new ApacheSOAPDispatcher(soapHeaders);
	}

	/**
	 * The table is kept, not copied, so later puts by its owner reach every call.
	 */
	public void setSoapHeaderFactory(Hashtable<String, Object> headers) {
		soapHeaders = headers;
	}

	public Hashtable<String, Object> getSoapHeaders() {
		return soapHeaders;
	}
}
