/*
 * Describes one network interface by its name and address as text, with a flag telling whether it
 * is selected.
 */
package com.rennovio.domain.getNetworkInterfaces;

/**
 * Business object NetworkInterface, mapped to and from XML by the BusinessObjectFactory.
 */
public class NetworkInterface extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	/**
	 * Primitive, so it reads false until set and has no unset state.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Takes a plain boolean, so null cannot be stored.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
