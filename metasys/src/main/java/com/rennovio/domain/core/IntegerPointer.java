/*
 * Wraps a nullable Integer with a separate nil flag under the element name "unsignedShort".
 * Nothing checks the range, so any int, including a negative one, is kept.
 */
package com.rennovio.domain.core;

/**
 * An integer value that may be nil.
 */
public class IntegerPointer extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer value;
	private boolean nil;

	@Override
	public String getElementName() {
		// The element name does not limit the values the setters accept.
		return "unsignedShort";
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = Integer.valueOf(value);
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public IntegerPointer() {
	}

	public IntegerPointer(int value) {
		this.value = value;
	}

	public IntegerPointer(Integer value) {
		this.value = value;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		// Compares with Integer.equals, so equal values match even outside the boxed-integer
		// cache, where == would fail; nil is ignored.
		return o instanceof IntegerPointer && java.util.Objects.equals(value, ((IntegerPointer) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		// "null" when unset, otherwise the decimal text, such as "42".
		return String.valueOf(value);
	}
}
