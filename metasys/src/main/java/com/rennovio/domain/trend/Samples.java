/*
 * A batch of trend Sample objects together with a UniqueProp, both set independently through
 * setters.
 */
package com.rennovio.domain.trend;

/**
 * Business object Samples, mapped to and from XML by the BusinessObjectFactory.
 */
public class Samples extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Sample> samples = new java.util.ArrayList<Sample>();
	private com.rennovio.domain.core.UniqueProp uniqueProp;

	public java.util.List<Sample> getSamples() {
		return samples;
	}

	@SuppressWarnings("unchecked")
	public void setSamples(java.util.Collection<? extends java.lang.Object> samples) {
		// Copies the incoming collection into a new ArrayList; passing null makes getSamples
		// return null instead of an empty list, so callers that iterate it need a null check.
		this.samples = samples == null ? null : new java.util.ArrayList<Sample>((java.util.Collection<Sample>) samples);
	}

	public com.rennovio.domain.core.UniqueProp getUniqueProp() {
		return uniqueProp;
	}

	public void setUniqueProp(com.rennovio.domain.core.UniqueProp uniqueProp) {
		this.uniqueProp = uniqueProp;
	}

}
