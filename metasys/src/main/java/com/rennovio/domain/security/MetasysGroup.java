package com.rennovio.domain.security;

/**
 * Business object MetasysGroup, mapped to and from XML by the BusinessObjectFactory.
 */
public class MetasysGroup extends MetasysEntity {

	private static final long serialVersionUID = 1L;
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
