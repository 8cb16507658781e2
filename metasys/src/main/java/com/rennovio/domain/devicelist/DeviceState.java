/*
 * Holds a device's host name and three flags (local device, site director, offline), and compares
 * devices by host name in isSameDevice.
 */
package com.rennovio.domain.devicelist;

/**
 * Business object DeviceState, mapped to and from XML by the BusinessObjectFactory.
 */
public class DeviceState extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String hostName;
	private boolean localDevice;
	private boolean siteDirector;
	private boolean _isOffline;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public boolean isLocalDevice() {
		return localDevice;
	}

	public void setLocalDevice(boolean localDevice) {
		this.localDevice = localDevice;
	}

	public boolean isSiteDirector() {
		return siteDirector;
	}

	public void setSiteDirector(boolean siteDirector) {
		this.siteDirector = siteDirector;
	}

	/**
	 * The accessors keep the underscore from the field name, giving is_isOffline and
	 * set_isOffline.
	 */
	public boolean is_isOffline() {
		return _isOffline;
	}

	public void set_isOffline(boolean _isOffline) {
		this._isOffline = _isOffline;
	}

	public boolean isSameDevice(DeviceState other) {
		// Compares names ignoring case, so "HostA" matches "hosta". It returns false when other is
		// null or this host name is null, even when both names are null.
		return other != null && hostName != null && hostName.equalsIgnoreCase(other.hostName);
	}
}
