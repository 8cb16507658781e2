/*
 * Holds a time of day as plain text under a fixed XML element name; no format is checked when the
 * text is set.
 */
package com.rennovio.domain.core;

/**
 * A time of day as text (hh:mm:ss).
 */
public class Time extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;

	@Override
	public String getElementName() {
		return "time";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Time() {
	}

	public Time(String content) {
		this.content = content;
	}

	/**
	 * Returns the same text as getContent.
	 */
	public String getTime() {
		return content;
	}
}
