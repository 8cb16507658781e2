package com.rennovio.metasys.ui.wizard.deviceConnection;

import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;
import com.rennovio.metasys.ui.component.device.ArchiveDevice;
import com.rennovio.metasys.ui.component.device.Device;

/**
 * Represents a device and how a connection would be made to it
 * from the SD.
 */
public class DeviceConnection {
	
	/**
	 * the node selected in the nav tree for this connection
	 */
	private NavNode navNode;
	
	/**
	 * the archive device to update or create
	 */
	private ArchiveDevice archiveDevice;
	
	/** 
	 * the site director device which was originally connected
	 */
	private Device siteDirectorDevice;
	
	/**
	 * the user name used in the original selection
	 * and to be used going forward
	 */
	private String username;
	
	/**
	 * the password used in the original selection
	 * and to be used going forward
	 */
	private String password;
	
	/**
	 * whether to allow a connection to an expired user account
	 */
	private boolean allowExpiredPassword;
	
	/**
	 * whether the connection has not yet been checked
	 */
	private boolean isConnectionUnknown = true;
	
	/** 
	 * The host used to connect to the device. 
	 */
	private Device hostDevice;

	/**
	 * the name or IP address of the host used to connect to the device
	 * which may or may not be different from the hostname of the object selected
	 */
	private String hostUsed;
	
	/**
	 * the certificate verification status for this host, if determined
	 */
	private Integer httpsStatus;
	
	/**
	 * the error from the connection attempt to the device
	 */
	private String errorMessage;

	public NavNode getNavNode() {
		return navNode;
	}

	public ArchiveDevice getArchiveDevice() {
		return archiveDevice;
	}

	public Device getSiteDirectorDevice() {
		return siteDirectorDevice;
	}
	
	public boolean getAllowExpiredPassword() {
		return allowExpiredPassword;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Constructor
	 * @param node the device in the nav tree selected for connection
	 * @param archiveDevice the archive device to update/create
	 * @param siteDirectorDevice the site director device which was originally connected
	 */
	public DeviceConnection(NavNode node, ArchiveDevice archiveDevice, Device siteDirectorDevice, String username, String password, boolean allowExpiredPassword) {
		
		this.navNode = node;
		this.archiveDevice = archiveDevice;
		this.siteDirectorDevice = siteDirectorDevice;
		this.username = username;
		this.password = password;
		this.allowExpiredPassword = allowExpiredPassword;
	}
	
	/**
	 * Update the connection with the information returned from the server
	 * @param hostDevice the device that we used to connect to
	 * @param hostUsed the hostname or IP address of the host we used to connect to
	 * @param httpsStatus the state of the cert... null if not known
	 * @param errorMessage the error returned for the object
	 */
	public void setConnectionStatusByServerResponse(Device hostDevice, String hostUsed, Integer httpsStatus, String errorMessage) {
		
		// Any server response, including one with an error, marks the connection as checked, so
		// isUnknown() becomes false here and nowhere else.
		isConnectionUnknown = false;
		this.hostDevice = hostDevice;
		this.hostUsed = hostUsed;
		this.httpsStatus = httpsStatus;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * create an object representing a non-existent link
	 * @param deviceNode the device in the nav tree
	 */
	public DeviceConnection(NavNode deviceNode) {
		// This constructor leaves isConnectionUnknown true and hostUsed null, so isUnknown() is
		// true and isConnected() is false. The archive device, site director device and
		// credentials stay null.
		this.navNode = deviceNode;

		this.hostDevice = null;
		this.hostUsed = null;
		this.httpsStatus = CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status;
		this.errorMessage = "Server was unable to run process for this device";
	}
	
	/**
	 * returns whether the connection to this device has not yet been checked
	 */
	public boolean isUnknown() {
		return isConnectionUnknown;
	}

	/**
	 * returns if the device exists and is connected
	 */
	public boolean isConnected() {
		
		// Only hostUsed decides this. An error message alongside a non-null hostUsed still counts
		// as connected.
		return hostUsed != null;
	}

	public String getHostUsed() {
		return hostUsed;
	}

	public Integer getHttpsStatus() {
		return httpsStatus;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * get the hostname of the host device
	 */
	public String getHostname() {
		
		// hostDevice must be set. It is null from the single-node constructor and until a server
		// response supplies it, and calling this then throws NullPointerException.
		return hostDevice.fqr().getDeviceHostname();
	}
	
	/**
	 * get the IP address string for this device
	 */
	public String getIpAddress() {
		
		return hostDevice.getIpAddress();
	}
	
	/**
	 * Get a String describing the name and IP address of this device
	 * so that is can be displayed in a user-readable fashion
	 */
	public String getHostDeviceInformation() {
		
		String ipAddress = getIpAddress();
		if (ipAddress == null) {
			ipAddress = "0.0.0.0";
		}
		
		return " (Host: " + getHostname() + " IP: " + ipAddress + ")";
	}
}
