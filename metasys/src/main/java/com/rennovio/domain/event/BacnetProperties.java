package com.rennovio.domain.event;

/**
 * Business object BacnetProperties, mapped to and from XML by the BusinessObjectFactory.
 */
public class BacnetProperties extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
