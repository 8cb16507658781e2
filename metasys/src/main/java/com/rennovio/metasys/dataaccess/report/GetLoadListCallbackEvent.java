package com.rennovio.metasys.dataaccess.report;

import java.util.List;

/**
 * One page of a device's load report, and whether it was the last.
 */
public class GetLoadListCallbackEvent {

	private final String deviceReference;
	private final List<GetLoadListData> loadList;
	private final boolean done;

	public GetLoadListCallbackEvent(String deviceReference, List<GetLoadListData> loadList, boolean done) {
		this.deviceReference = deviceReference;
		this.loadList = loadList;
		this.done = done;
	}

	public String getDeviceReference() {
		return deviceReference;
	}

	public List<GetLoadListData> getLoadList() {
		return loadList;
	}

	public boolean isDone() {
		return done;
	}
}
