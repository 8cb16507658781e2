package com.rennovio.domain.tailoredsummary;

/**
 * Business object TSInfo, mapped to and from XML by the BusinessObjectFactory.
 */
public class TSInfo extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private com.rennovio.domain.core.Error error;

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
