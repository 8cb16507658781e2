/*
 * Wraps a list of NetworkInterface entries under the element name "networkInterfaceList".
 */
package com.rennovio.domain.getNetworkInterfaces;

/**
 * Business object NetworkInterfaceList, mapped to and from XML by the BusinessObjectFactory.
 */
public class NetworkInterfaceList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty by default; it becomes null only when setNetworkInterface gets null.
	 */
	private java.util.List<NetworkInterface> networkInterface = new java.util.ArrayList<NetworkInterface>();

	@Override
	public String getElementName() {
		return "networkInterfaceList";
	}

	/**
	 * Hands back the live list, not a copy.
	 */
	public java.util.List<NetworkInterface> getNetworkInterface() {
		return networkInterface;
	}

	/**
	 * Makes its own copy of the argument after an unchecked cast, so a wrong element type surfaces
	 * only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setNetworkInterface(java.util.Collection<? extends java.lang.Object> networkInterface) {
		this.networkInterface = networkInterface == null ? null : new java.util.ArrayList<NetworkInterface>((java.util.Collection<NetworkInterface>) networkInterface);
	}

}
