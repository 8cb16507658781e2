/*
 * Holds a date as unparsed text under the element name "date"; getDate and getContent read the
 * same field.
 */
package com.rennovio.domain.core;

/**
 * A date as text.
 */
public class DomainDate extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;

	@Override
	public String getElementName() {
		return "date";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public DomainDate() {
	}

	public DomainDate(String content) {
		this.content = content;
	}

	/**
	 * Returns the stored text as is, or null when unset; nothing is parsed.
	 */
	public String getDate() {
		return content;
	}
}
