/*
 * Holds the settings of one trunk connection, all fixed at construction: its type, trunk number,
 * host, credentials, address, UDP port and network number. The nested ConnectionType pairs a type
 * constant with a localized label for display, and getConnectionTypes builds the three options.
 * Both classes define equality by value, so freshly built instances compare equal to stored ones
 * with the same settings.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.framework.i18n.LangStringResources;

/**
 *
 * Data class describing a rapid archive trunk
 *
 *
 */
public class TrunkUtilityConnection {

	/**
	 * Available connection types
	 */
	public static class ConnectionType {

		public static enum ConnectionTypeEnum { NxEPassthru, DirectEthernet, MapBACnetRouter };

		/** Defaults **/
		public static final String DEFAULT_NETWORK_NUMBER = "65001";
		/**
		 * The defaults are kept as strings, while the connection itself stores the UDP port and
		 * network number as ints.
		 */
		public static final String DEFAULT_UDP_PORT = "47808";
		/**
		 * Read once, when the class is initialized, from the mapGatewayAddress system property
		 * with a built-in fallback; later changes to the property are not seen.
		 */
		public static final String DEFAULT_MAPGATEWAY_IPADDRESS = System.getProperty("mapGatewayAddress", "192.168.142.1");

		public final String label;
		public final ConnectionTypeEnum connectionType;

		public ConnectionType(ConnectionTypeEnum connectionType, String label) {
			this.label = label;
			this.connectionType = connectionType;
		}

		@Override
		public String toString() {
			// Returns the label, so default Swing rendering of this object shows the localized
			// text.
			return label;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hash and equality use only connectionType; two options with the same constant but
			// different labels are equal.
			result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares getClass rather than using instanceof, so an instance of a subclass never
			// equals a ConnectionType.
			if (getClass() != obj.getClass())
				return false;
			ConnectionType other = (ConnectionType) obj;
			if (connectionType != other.connectionType)
				return false;
			return true;
		}
	}

	// Generate array of ConnectionType Options
	public static ConnectionType[] getConnectionTypes() {
		// Builds a new array with newly looked-up labels on each call, in a fixed order. Because
		// equality ignores the label, an option from one call equals the matching option from
		// another.
		return new ConnectionType[]{
			new ConnectionType(ConnectionType.ConnectionTypeEnum.NxEPassthru, LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.Passthru")),
			new ConnectionType(ConnectionType.ConnectionTypeEnum.DirectEthernet, LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.DirectEthernet")),
			new ConnectionType(ConnectionType.ConnectionTypeEnum.MapBACnetRouter, LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.MstpRouter")),
		};
	}

	/**
	 * Every field is final and set once in the constructor, so an instance never changes after
	 * creation.
	 */
	private final ConnectionType.ConnectionTypeEnum type;
	private final int trunkNumber;
	private final String hostName;
	private final String username;
	private final String password;
	private final String ipAddress;
	private final int udpPort;
	private final int networkNumber;

	public TrunkUtilityConnection(
			ConnectionType.ConnectionTypeEnum type,
			int trunkNumber, String hostName, String username, String password,
			String ipAddress, int udpPort, int networkNumber) {
		super();
		this.type = type;
		this.trunkNumber = trunkNumber;
		this.hostName = hostName;
		this.username = username;
		this.password = password;
		this.ipAddress = ipAddress;
		this.udpPort = udpPort;
		this.networkNumber = networkNumber;
	}

	public ConnectionType.ConnectionTypeEnum getType() {
		return type;
	}

	public int getTrunkNumber() {
		return trunkNumber;
	}

	public String getHostName() {
		return hostName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public int getNetworkNumber() {
		return networkNumber;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// trunkNumber takes no part in hashing or equality, so two connections that differ only in
		// trunk number are equal. For example, trunks 1 and 2 with identical other settings count
		// as the same element in a HashSet.
		result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
		result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
		result = prime * result + networkNumber;
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + udpPort;
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TrunkUtilityConnection other = (TrunkUtilityConnection) obj;
		if (hostName == null) {
			if (other.hostName != null)
				return false;
		} else if (!hostName.equals(other.hostName))
			return false;
		if (ipAddress == null) {
			if (other.ipAddress != null)
				return false;
		} else if (!ipAddress.equals(other.ipAddress))
			return false;
		if (networkNumber != other.networkNumber)
			return false;
		if (password == null) {
			if (other.password != null)
				return false;
		} else if (!password.equals(other.password))
			return false;
		// type is an enum, so comparing references gives the same result as equals.
		if (type != other.type)
			return false;
		if (udpPort != other.udpPort)
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}
}
