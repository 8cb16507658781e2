/*
 * A bean with an enabled flag, a domain and a server; its accessors only store and return the
 * fields. It is written under the element name "ADConfig".
 */
package com.rennovio.domain.activedirectory;

/**
 * Business object ADConfig, mapped to and from XML by the BusinessObjectFactory.
 */
public class ADConfig extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * false until set; the domain and server start as null.
	 */
	private boolean enabled;
	private String domain;
	private String server;

	@Override
	public String getElementName() {
		return "ADConfig";
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

}
