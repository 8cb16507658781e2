/*
 * One trend sample: a core Data value, an Integer status and a time stamp kept as plain text,
 * which nothing here parses.
 */
package com.rennovio.domain.trend;

/**
 * Business object Sample, mapped to and from XML by the BusinessObjectFactory.
 */
public class Sample extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private com.rennovio.domain.core.Data data;
	private Integer status;
	private String timeStamp;

	public com.rennovio.domain.core.Data getData() {
		return data;
	}

	public void setData(com.rennovio.domain.core.Data data) {
		this.data = data;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * The int overload boxes the status so primitive and Integer callers land on the same field;
	 * only the Integer setter can clear it to null.
	 */
	public void setStatus(int status) {
		this.status = Integer.valueOf(status);
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
