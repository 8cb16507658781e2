/*
 * Fetches a device's "Load" report page by page on the shared data-access thread pool and passes
 * each page of rows to a callback as GetLoadListData. getLoadList registers one runnable per
 * callback in a synchronized map and submits it; if that callback is already registered, the call
 * is ignored. The runnable asks for each next page from the previous page's stop key until the
 * report returns -1 or stop() is called. In a finally block it removes its map entry, so the same
 * callback can request again afterwards.
 */
package com.rennovio.metasys.dataaccess.report;

import com.rennovio.domain.report.GetReportResult;
import com.rennovio.domain.report.ReportRequest;
import com.rennovio.domain.rowcolumntablecomponents.Row;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.dataaccess.DataAccessThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GetLoadListImpl implements GetLoadList {
	private final static Logger logger = Logger
			.getLogger(GetLoadListImpl.class);

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static GetLoadList instance;

	/**
	 * A key here means a fetch for that callback is queued or running; all check-then-act use of
	 * the map is done while holding the map's own monitor.
	 */
	@SuppressWarnings("unchecked")
	private Map<GetLoadListCallback, GetLoadListRunnable> callBacks = Collections
			.synchronizedMap(new HashMap());

	private GetLoadListImpl() {

	}

	public static synchronized GetLoadList getInstance() {
		if (instance == null) {
			instance = new GetLoadListImpl();
		}
		return instance;
	}

	public void getLoadList(String deviceName, GetLoadListCallback callBack) {
		// Holding the map lock across check, put and submit makes registration atomic, so two
		// threads passing the same callback cannot both start a runnable.
		synchronized (callBacks) {
			if (callBacks.containsKey(callBack)) {
				return;
			}
			GetLoadListRunnable getterRunnable = new GetLoadListRunnable(
					deviceName, callBack);
			callBacks.put(callBack, getterRunnable);
			DataAccessThreadPool.getInstance().submit(getterRunnable);
		}
	}

	/**
	 * Unknown or already finished callbacks are ignored; stop() waits for the runnable's monitor,
	 * so a page being fetched is still delivered before the flag takes effect.
	 */
	public void stopLoadList(GetLoadListCallback callBack) {
		synchronized (callBacks) {
			GetLoadListRunnable getterRunnable = callBacks.get(callBack);
			if (getterRunnable != null) {
				getterRunnable.stop();
			}
		}
	}

	private class GetLoadListRunnable implements Runnable {
		private GetLoadListCallback callBack;
		private String deviceReference;
		/**
		 * Guarded by the runnable's monitor: written in stop() and read inside synchronized (this)
		 * in run().
		 */
		private boolean stop = false;

		public GetLoadListRunnable(String deviceReference,
				GetLoadListCallback callBack) {
			this.deviceReference = deviceReference;
			this.callBack = callBack;
		}

		public synchronized void stop() {
			stop = true;
		}

		public void run() {
			GetReportResult reportResult;
			Collection<Row> rows;
			int startKeyNumber;
			int stopKeyNumber;
			boolean done = false;
			try {
				startKeyNumber = 0;
				ReportRequest reportRequest = new ReportRequest();
				reportRequest
						.setMaxCount(MetasysProperties.maxReportRowFetchCount);
				reportRequest.setStartKey(startKeyNumber);
				reportRequest.setType("Load");
				reportRequest.setUseDictionary(false);
				// Example with a maximum of 100 rows: the first request uses start key 0, a stop
				// key of 100 makes the next request start at 100, and a stop key of -1 ends the
				// loop with done set in that last event.
				do {
					// The fetch and the callback run under this monitor, so stop() cannot slip in
					// between a page's fetch and its delivery.
					synchronized (this) {
						if (stop) {
							// Stopping leaves without sending a final event, so the callback gets
							// no event with done true.
							done = true;
							break;
						}
						reportResult = ItemMonitoringAndCommandingWS
								.getReportView(deviceReference, reportRequest);
						rows = reportResult.getReport().getRows();
						List<GetLoadListData> dataList = new ArrayList<GetLoadListData>();
						// A page with no rows still produces an event, with an empty list.
						if (rows != null) {
							for (Row row : rows) {
								dataList.add(new GetLoadListDataImpl(row));
							}
						}
						stopKeyNumber = reportResult.getReport().getStopKey();
						if (stopKeyNumber == -1) {
							done = true;
						}

						GetLoadListCallbackEvent definitionEvent = new GetLoadListCallbackEvent(
								deviceReference, dataList, done);
						callBack.receivedLoadList(definitionEvent);
					}
					if (!done) {
						reportRequest.setStartKey(stopKeyNumber);
					}
				} while (!done);
			} catch (CommandExecutionException cee) {
				// On a fetch failure the loop ends after logging, and the callback receives no
				// final event.
				logger.error("Unable to get device list.", cee);
			} finally {
				// Runs on every exit path, so a stopped or failed fetch does not block later
				// requests for that callback.
				synchronized (callBacks) {
					callBacks.remove(callBack);
				}
			}
		}
	}
}
