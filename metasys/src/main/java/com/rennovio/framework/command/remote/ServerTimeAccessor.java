package com.rennovio.framework.command.remote;

import java.util.Date;

/**
 * Knows the time of the site server.
 */
public interface ServerTimeAccessor {

	/**
	 * @return the server's time now
	 */
	Date getServerDate();

	/**
	 * Asks the server for its time.
	 */
	void syncTimeWithServer();
}
