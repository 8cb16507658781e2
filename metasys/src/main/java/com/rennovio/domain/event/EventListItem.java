/*
 * Extends Item with an annotation count and a state, both held as text, plus a first-request flag,
 * and gives its element the generic name "item".
 */
package com.rennovio.domain.event;

/**
 * Business object EventListItem, mapped to and from XML by the BusinessObjectFactory.
 */
public class EventListItem extends com.rennovio.domain.sharedrep.Item {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text, so nothing here checks or parses it as a number.
	 */
	private String annotationCount;
	private String state;
	/**
	 * Primitive, so it reads false until set and has no unset state.
	 */
	private boolean firstRequest;

	/**
	 * Overrides the superclass's element name with "item" rather than one specific to events.
	 */
	@Override
	public String getElementName() {
		return "item";
	}

	public String getAnnotationCount() {
		return annotationCount;
	}

	public void setAnnotationCount(String annotationCount) {
		this.annotationCount = annotationCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isFirstRequest() {
		return firstRequest;
	}

	public void setFirstRequest(boolean firstRequest) {
		this.firstRequest = firstRequest;
	}

}
