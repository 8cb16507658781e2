package com.rennovio.domain.objectview;

/**
 * Business object ObjectView, mapped to and from XML by the BusinessObjectFactory.
 */
public class ObjectView extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String uniqueId;
	private String name;
	private Boolean assigned;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getAssigned() {
		return assigned;
	}

	public void setAssigned(Boolean assigned) {
		this.assigned = assigned;
	}

	/** The name, as the lists of views show it. */
	@Override
	public String toString() {
		return name;
	}

}
