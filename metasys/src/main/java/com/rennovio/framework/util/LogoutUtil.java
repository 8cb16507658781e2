package com.rennovio.framework.util;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;

import org.apache.log4j.Logger;

/**
 * Ends the session from the client's side (terms refused, too many bad signatures).
 */
public final class LogoutUtil {

	private static final Logger logger = Logger.getLogger(LogoutUtil.class);

	private LogoutUtil() {
	}

	/**
	 * Logs out at the server with the reason and marks the session invalid.
	 *
	 * @param message why, for the log
	 * @param reason the logout reason code sent to the server
	 */
	public static void forceLogout(String message, int reason) {
		logger.warn("Session ended: " + message);
		try {
			SecurityAdminServiceWS.logout(reason);
		} catch (Exception e) {
			logger.error("Logout at the server failed: " + e.getMessage());
		}
		FrameworkProperties.setSessionInvalidated(true);
	}
}
