/*
 * Pairs an Integer id, boxed so it may be null, with a Data value; it has no element-name
 * override.
 */
package com.rennovio.domain.command;

/**
 * Business object Parameter, mapped to and from XML by the BusinessObjectFactory.
 */
public class Parameter extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private com.rennovio.domain.core.Data data;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A literal such as setId(3) resolves here, while setId(null) goes to the Integer overload.
	 */
	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public com.rennovio.domain.core.Data getData() {
		return data;
	}

	/**
	 * Stores the reference, so later changes to that Data object show through this parameter.
	 */
	public void setData(com.rennovio.domain.core.Data data) {
		this.data = data;
	}

}
