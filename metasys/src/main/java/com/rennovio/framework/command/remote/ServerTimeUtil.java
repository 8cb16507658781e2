package com.rennovio.framework.command.remote;

import java.util.Date;

/**
 * The framework's access to the server time; the client hands in the accessor at start.
 */
public final class ServerTimeUtil {

	private static ServerTimeAccessor accessor;

	private ServerTimeUtil() {
	}

	/**
	 * Hands in the accessor and reads the server time through it once, so the time is known (or
	 * known to be unreachable) before the login panel is used.
	 */
	public static void setServerTimeAccessor(ServerTimeAccessor a) {
		accessor = a;
		if (a != null) {
			a.syncTimeWithServer();
		}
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
