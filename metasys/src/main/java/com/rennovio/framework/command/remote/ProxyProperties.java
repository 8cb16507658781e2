package com.rennovio.framework.command.remote;

import java.net.Authenticator;

/**
 * The proxy credentials of the session, asked from the user when a proxy wants them.
 */
public final class ProxyProperties {

	private static String proxyUsername;
	private static String proxyPassword;
	private static String proxyHost;
	private static int proxyPort;

	private ProxyProperties() {
	}

	/**
	 * Reads the proxy host and port from the system properties http.proxyHost/http.proxyPort
	 * (https.* for an https server).
	 *
	 * @param hostAddress the server address
	 */
	public static void initializeProxyProperties(String hostAddress) {
		String prefix = hostAddress != null && hostAddress.startsWith("https") ? "https." : "http.";
		proxyHost = System.getProperty(prefix + "proxyHost");
		try {
			proxyPort = Integer.parseInt(System.getProperty(prefix + "proxyPort", "80"));
		} catch (NumberFormatException e) {
			proxyPort = 80;
		}
	}

	public static String getProxyHost() {
		return proxyHost;
	}

	public static int getProxyPort() {
		return proxyPort;
	}

	public static String getProxyUsername() {
		return proxyUsername;
	}

	public static void setProxyUsername(String userName) {
		proxyUsername = userName;
	}

	public static String getProxyPassword() {
		return proxyPassword;
	}

	public static void setProxyPassword(String password) {
		proxyPassword = password;
	}

	/**
	 * Installs the credentials as the default authenticator.
	 */
	public static void setProxyAuthenticator() {
		if (proxyUsername != null && proxyPassword != null) {
			Authenticator.setDefault(new ProxyAuthenticator(proxyUsername, proxyPassword));
		}
	}
}
