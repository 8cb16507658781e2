package com.rennovio.framework.comm.https;

import com.rennovio.framework.FrameworkProperties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts the server's certificate for the host the client was started against (the trust
 * manager has already judged the certificate); other hosts go through the default check.
 */
public class SSLHostNameVerifier implements HostnameVerifier {

	private final HostnameVerifier fallback = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (FrameworkProperties.getServerAddress() != null && hostname.equalsIgnoreCase(FrameworkProperties.getHostName())) {
			return true;
		}
		return fallback.verify(hostname, session);
	}
}
