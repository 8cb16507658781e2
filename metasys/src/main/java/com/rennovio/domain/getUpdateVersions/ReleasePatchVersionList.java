/*
 * Wraps a list of ReleasePatchVersion entries under the element name "releasePatchVersionList".
 */
package com.rennovio.domain.getUpdateVersions;

/**
 * Business object ReleasePatchVersionList, mapped to and from XML by the BusinessObjectFactory.
 */
public class ReleasePatchVersionList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty by default; it becomes null only after setReleasePatchVersion(null).
	 */
	private java.util.List<ReleasePatchVersion> releasePatchVersion = new java.util.ArrayList<ReleasePatchVersion>();

	@Override
	public String getElementName() {
		return "releasePatchVersionList";
	}

	/**
	 * Returns the live list, so changes to it change this object.
	 */
	public java.util.List<ReleasePatchVersion> getReleasePatchVersion() {
		return releasePatchVersion;
	}

	/**
	 * Copies the collection after an unchecked cast; a null argument leaves the field null, and a
	 * wrong element type fails only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setReleasePatchVersion(java.util.Collection<? extends java.lang.Object> releasePatchVersion) {
		this.releasePatchVersion = releasePatchVersion == null ? null : new java.util.ArrayList<ReleasePatchVersion>((java.util.Collection<ReleasePatchVersion>) releasePatchVersion);
	}

}
