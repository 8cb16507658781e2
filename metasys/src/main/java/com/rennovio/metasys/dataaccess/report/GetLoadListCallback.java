package com.rennovio.metasys.dataaccess.report;

/**
 * Receives the pages of a device's load report.
 */
public interface GetLoadListCallback {

	void receivedLoadList(GetLoadListCallbackEvent event);
}
