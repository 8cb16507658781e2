package com.rennovio.framework.command.remote;

import java.util.Date;

/**
 * The framework's access to the server time; the client hands in the accessor at start.
 */
public final class ServerTimeUtil {

	private static ServerTimeAccessor accessor;

	private ServerTimeUtil() {
	}

	public static void setServerTimeAccessor(ServerTimeAccessor a) {
		accessor = a;
	}

	/**
	 * @return the server's time, or the client's while no accessor is set
	 */
	public static Date getServerDate() {
		return accessor == null ? new Date() : accessor.getServerDate();
	}

	public static void syncTimeWithServer() {
		if (accessor != null) {
			accessor.syncTimeWithServer();
		}
	}
}
