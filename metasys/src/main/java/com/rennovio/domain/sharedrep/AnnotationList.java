/*
 * Holds an Annotation list under the element name annotationList; same shape as
 * AnnotationCollection, but the property is named annotations.
 */
package com.rennovio.domain.sharedrep;

/**
 * Business object AnnotationList, mapped to and from XML by the BusinessObjectFactory.
 */
public class AnnotationList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Annotation> annotations = new java.util.ArrayList<Annotation>();

	@Override
	public String getElementName() {
		return "annotationList";
	}

	public java.util.List<Annotation> getAnnotations() {
		return annotations;
	}

	@SuppressWarnings("unchecked")
	public void setAnnotations(java.util.Collection<? extends java.lang.Object> annotations) {
		// Stores a fresh ArrayList copy of the argument, detaching it from the caller; a null
		// argument leaves the field null rather than empty.
		this.annotations = annotations == null ? null : new java.util.ArrayList<Annotation>((java.util.Collection<Annotation>) annotations);
	}

}
