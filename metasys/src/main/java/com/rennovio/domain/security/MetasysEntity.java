package com.rennovio.domain.security;

/**
 * Business object MetasysEntity, mapped to and from XML by the BusinessObjectFactory.
 */
public class MetasysEntity extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
