package com.rennovio.domain.core;

/**
 * Business object ArrayProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class ArrayProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer size;
	private String type;

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setSize(int size) {
		this.size = Integer.valueOf(size);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
