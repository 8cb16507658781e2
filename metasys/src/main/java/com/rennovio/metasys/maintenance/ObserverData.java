package com.rennovio.metasys.maintenance;

/**
 * What the maintenance file reader tells its observers: the data read, and whether the server
 * has the file at all.
 */
public class ObserverData {

	private final MData mData;
	private final boolean resourceExist;

	public ObserverData(MData mData, boolean resourceExist) {
		this.mData = mData;
		this.resourceExist = resourceExist;
	}

	public MData getmData() {
		return mData;
	}

	public boolean resourceExist() {
		return resourceExist;
	}
}
