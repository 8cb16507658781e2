package com.rennovio.metasys.ui.application;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.metasys.ServiceMode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The command line of the client: the server (host[:port] or a URL such as http://host:port) and
 * the service mode (online, config, simulation or uilite; online when left out).
 */
public class ApplicationArgs {

	private final URL serverAddressURL;
	private final ServiceMode serviceMode;

	public ApplicationArgs(String[] args) {
		if (args.length < 1 || args.length > 2) {
			throw new IllegalArgumentException("Usage: ApplicationRunner <host[:port]|http(s)://host[:port]> [online|config|simulation|uilite]");
		}
		serviceMode = args.length > 1 ? ServiceMode.determineServiceModeFromName(args[1]) : ServiceMode.ONLINE;
		if (serviceMode == null) {
			throw new IllegalArgumentException("Unknown service mode: " + args[1]);
		}
		String host = args[0].contains("://") ? args[0] : FrameworkProperties.getProtocol() + args[0];
		try {
			serverAddressURL = new URL(host);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid server: " + args[0], e);
		}
	}

	/**
	 * @return protocol, host and port of the server
	 */
	public URL getServerAddressURL() {
		return serverAddressURL;
	}

	public ServiceMode getServiceMode() {
		return serviceMode;
	}

	/**
	 * @return the base URL of the mode's files on the server
	 */
	public String getServerAddressString() {
		return serverAddressURL.getProtocol() + "://" + serverAddressURL.getAuthority() + serviceMode.getRootLocation();
	}
}
