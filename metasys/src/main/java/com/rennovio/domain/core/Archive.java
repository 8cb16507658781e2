package com.rennovio.domain.core;

/**
 * The archive a configuration-mode call works on; sent as a SOAP header.
 */
public class Archive extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
