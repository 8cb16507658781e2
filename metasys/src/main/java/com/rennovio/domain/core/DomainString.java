/*
 * Holds a text value and a nil flag. setString clears nil while setContent leaves it alone.
 * Equality, hashing and toString use only the content.
 */
package com.rennovio.domain.core;

/**
 * A text value that may be nil.
 */
public class DomainString extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String content;
	private boolean nil;

	@Override
	public String getElementName() {
		return "string";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	/**
	 * After setNil(true), setString("a") leaves content "a" with nil false; setContent("a") would
	 * keep nil true.
	 */
	public void setString(String s) {
		this.content = s;
		this.nil = false;
	}

	public DomainString() {
	}

	public DomainString(String content) {
		this.content = content;
	}

	public String getString() {
		return content;
	}

	@Override
	public String toString() {
		// Returns null when the content is unset, rather than the text "null".
		return content;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// nil is ignored, and two null contents are equal.
		return o instanceof DomainString && java.util.Objects.equals(content, ((DomainString) o).content);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(content);
	}
}
