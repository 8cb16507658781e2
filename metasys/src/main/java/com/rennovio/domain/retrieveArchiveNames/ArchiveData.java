/*
 * Describes one archive with a name, a user name, an in-use flag, a float version and an action
 * string.
 */
package com.rennovio.domain.retrieveArchiveNames;

/**
 * Business object ArchiveData, mapped to and from XML by the BusinessObjectFactory.
 */
public class ArchiveData extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;
	private String userName;
	/**
	 * inUse and version are boxed, so null means not set. Unboxing either while it is null throws
	 * a NullPointerException, so callers should check first.
	 */
	private Boolean inUse;
	private Float version;
	private String actionNeeded;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getInUse() {
		return inUse;
	}

	public void setInUse(Boolean inUse) {
		this.inUse = inUse;
	}

	public Float getVersion() {
		return version;
	}

	public void setVersion(Float version) {
		this.version = version;
	}

	/**
	 * This overload boxes the float with Float.valueOf into the same field the Float setter uses.
	 */
	public void setVersion(float version) {
		this.version = Float.valueOf(version);
	}

	public String getActionNeeded() {
		return actionNeeded;
	}

	public void setActionNeeded(String actionNeeded) {
		this.actionNeeded = actionNeeded;
	}

}
