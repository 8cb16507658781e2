package com.rennovio.domain.core;

/**
 * Business object Range, mapped to and from XML by the BusinessObjectFactory.
 */
public class Range extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String hiLimit;
	private String lowLimit;

	public String getHiLimit() {
		return hiLimit;
	}

	public void setHiLimit(String hiLimit) {
		this.hiLimit = hiLimit;
	}

	public String getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}

}
