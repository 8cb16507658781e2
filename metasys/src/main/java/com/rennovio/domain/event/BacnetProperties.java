/*
 * Holds three strings (a time stamp, a device id and a point id) that Event carries as its BACnet
 * details; none of them is parsed or checked here.
 */
package com.rennovio.domain.event;

/**
 * Where a BACnet alarm came from: its time stamp, device and point.
 */
public class BacnetProperties extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The time stamp is kept as raw text, not a parsed time.
	 */
	private String timestamp;
	private String deviceID;
	private String pointID;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getPointID() {
		return pointID;
	}

	public void setPointID(String pointID) {
		this.pointID = pointID;
	}

}
