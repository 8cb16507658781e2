package com.rennovio.framework.comm.https;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of the connection to the server (plain, trusted or untrusted HTTPS) and the notes
 * about the server's certificate that the trust manager gathered.
 */
public final class ConnectionQuality {

	public enum HttpsState {
		HTTP, HTTPS_TRUSTED, HTTPS_SELF_SIGNED, HTTPS_UNTRUSTED
	}

	private static HttpsState httpsState = HttpsState.HTTP;
	private static final List<String> connectionInfo = Collections.synchronizedList(new ArrayList<String>());

	private ConnectionQuality() {
	}

	public static HttpsState getHttpsState() {
		return httpsState;
	}

	public static void setHttpsState(HttpsState state) {
		httpsState = state;
	}

	public static void addConnectionInfoList(String info) {
		connectionInfo.add(info);
	}

	public static void addConnectionInfoList(List<String> info) {
		connectionInfo.addAll(info);
	}

	public static void clearConnectionInfoList() {
		connectionInfo.clear();
	}

	public static List<String> getConnectionInfoList() {
		return new ArrayList<String>(connectionInfo);
	}
}
