package com.rennovio.framework.comm;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The address of the site server: a base URL such as http://host:port/root/.
 */
public class ServerAddress {

	private final URL url;

	/**
	 * @param address the base URL; a trailing slash is added when it has none
	 */
	public ServerAddress(String address) {
		String a = address.endsWith("/") ? address : address + "/";
		try {
			url = new URL(a);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid server address: " + address, e);
		}
	}

	/**
	 * @return the whole base URL, ending with '/'
	 */
	public String getServerAddressString() {
		return url.toString();
	}

	/**
	 * @return protocol, host and port: http://host:port
	 */
	public String getOnlyHostString() {
		return url.getProtocol() + "://" + url.getAuthority();
	}

	/**
	 * @return the host name or address
	 */
	public String getHostName() {
		return url.getHost();
	}

	public int getPort() {
		return url.getPort();
	}

	public URL getURL() {
		return url;
	}

	public boolean isLocalhost() {
		String h = url.getHost();
		return "localhost".equalsIgnoreCase(h) || "127.0.0.1".equals(h) || "::1".equals(h) || "[::1]".equals(h);
	}

	@Override
	public String toString() {
		return getServerAddressString();
	}
}
