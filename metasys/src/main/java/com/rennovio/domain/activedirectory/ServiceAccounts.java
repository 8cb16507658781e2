/*
 * Holds a list of ServiceAccount under an element name, "ADServiceAccounts", that differs from the
 * class name.
 */
package com.rennovio.domain.activedirectory;

/**
 * Business object ServiceAccounts, mapped to and from XML by the BusinessObjectFactory.
 */
public class ServiceAccounts extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty rather than null, so the getter works before any set.
	 */
	private java.util.List<ServiceAccount> serviceAccount = new java.util.ArrayList<ServiceAccount>();

	@Override
	public String getElementName() {
		return "ADServiceAccounts";
	}

	/**
	 * Returns the live list, so changes made through it change this object.
	 */
	public java.util.List<ServiceAccount> getServiceAccount() {
		return serviceAccount;
	}

	@SuppressWarnings("unchecked")
	public void setServiceAccount(java.util.Collection<? extends java.lang.Object> serviceAccount) {
		// Copies the argument into a new list, so later changes to the argument do not reach this
		// one. Null stays null, and element types are not checked here.
		this.serviceAccount = serviceAccount == null ? null : new java.util.ArrayList<ServiceAccount>((java.util.Collection<ServiceAccount>) serviceAccount);
	}

}
