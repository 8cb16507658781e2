package com.rennovio.metasys.dataaccess.report;

/**
 * Pages through the "Load" report of a device in the background.
 */
public interface GetLoadList {

	/**
	 * Starts fetching; each page reaches the callback. A callback already fetching is left alone.
	 */
	void getLoadList(String deviceName, GetLoadListCallback callBack);

	void stopLoadList(GetLoadListCallback callBack);
}
