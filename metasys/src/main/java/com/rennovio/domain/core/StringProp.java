package com.rennovio.domain.core;

/**
 * Business object StringProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class StringProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer size;

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setSize(int size) {
		this.size = Integer.valueOf(size);
	}

}
