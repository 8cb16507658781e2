/*
 * Wraps a list of GCClass entries, the type GlobalCommandEntry uses for its classes.
 */
package com.rennovio.domain.globalcommand;

/**
 * Business object GCClasses, mapped to and from XML by the BusinessObjectFactory.
 */
public class GCClasses extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<GCClass> allGCClasses = new java.util.ArrayList<GCClass>();

	public java.util.List<GCClass> getAllGCClasses() {
		return allGCClasses;
	}

	@SuppressWarnings("unchecked")
	public void setAllGCClasses(java.util.Collection<? extends java.lang.Object> allGCClasses) {
		// A null argument leaves the list null; otherwise the elements are copied into a new
		// ArrayList under an unchecked cast.
		this.allGCClasses = allGCClasses == null ? null : new java.util.ArrayList<GCClass>((java.util.Collection<GCClass>) allGCClasses);
	}

}
