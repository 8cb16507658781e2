package com.rennovio.domain.core;

/**
 * Business object ClassItem, mapped to and from XML by the BusinessObjectFactory.
 */
public class ClassItem extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

}
