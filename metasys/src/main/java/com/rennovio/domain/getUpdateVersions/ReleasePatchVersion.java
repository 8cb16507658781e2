package com.rennovio.domain.getUpdateVersions;

/**
 * Business object ReleasePatchVersion, mapped to and from XML by the BusinessObjectFactory.
 */
public class ReleasePatchVersion extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String release;
	private String patch;

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getPatch() {
		return patch;
	}

	public void setPatch(String patch) {
		this.patch = patch;
	}

}
