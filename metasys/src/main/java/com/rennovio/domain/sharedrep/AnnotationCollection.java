/*
 * Wraps a list of Annotation objects under the element name annotationCollection; the list starts
 * empty and the setter replaces it rather than merging.
 */
package com.rennovio.domain.sharedrep;

/**
 * Business object AnnotationCollection, mapped to and from XML by the BusinessObjectFactory.
 */
public class AnnotationCollection extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Annotation> annotation = new java.util.ArrayList<Annotation>();

	@Override
	public String getElementName() {
		return "annotationCollection";
	}

	public java.util.List<Annotation> getAnnotation() {
		return annotation;
	}

	@SuppressWarnings("unchecked")
	public void setAnnotation(java.util.Collection<? extends java.lang.Object> annotation) {
		// Copies the given collection into a new ArrayList, so later changes to the caller's
		// collection do not reach this one; a null argument stores null, and the getter then
		// returns null.
		this.annotation = annotation == null ? null : new java.util.ArrayList<Annotation>((java.util.Collection<Annotation>) annotation);
	}

}
