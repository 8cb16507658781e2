/*
 * Holds one annotation as a bean: an identifier, its text, the user it is credited to and a
 * TimeStamp. It has plain getters and setters and the element name the XML mapping uses for it.
 */
package com.rennovio.domain.sharedrep;

/**
 * Business object Annotation, mapped to and from XML by the BusinessObjectFactory.
 */
public class Annotation extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String uniqueIdentifier;
	private String text;
	private String user;
	/**
	 * The moment of the annotation, wrapped in TimeStamp rather than a bare Date; null until set.
	 */
	private TimeStamp annotationTimestamp;

	@Override
	public String getElementName() {
		return "annotation";
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public TimeStamp getAnnotationTimestamp() {
		return annotationTimestamp;
	}

	public void setAnnotationTimestamp(TimeStamp annotationTimestamp) {
		this.annotationTimestamp = annotationTimestamp;
	}

}
